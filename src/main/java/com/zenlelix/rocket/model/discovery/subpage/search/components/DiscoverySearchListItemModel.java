/*
 * Epoxy model around SearchGameComponent for one game entry. It holds an AppInfo in the inherited
 * game field, a click callback that takes a GameBean, the entry's list position and a last-item
 * flag, plus the inherited layout and background properties. Each setter calls onMutation before
 * changing state, so Epoxy can reject changes after the model is added to a controller. addTo adds
 * the model and records its hash. handlePreBind and handlePostBind compare against that record
 * around the inherited bind, and unbind notifies the optional listener. Because position and the
 * last-item flag are in equals and hashCode, moving an entry or changing which entry is last makes
 * Epoxy rebind it.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder;
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo;
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DiscoverySearchListItemModel extends SearchGameComponent implements GeneratedModel<ViewHolder>, DiscoverySearchListItemBuilder {
    /**
     * Listener slots count in equals and hashCode only by whether each is null, not by which
     * instance is set.
     */
    private OnModelBoundListener<DiscoverySearchListItemModel, ViewHolder> onBindListener;
    private OnModelUnboundListener<DiscoverySearchListItemModel, ViewHolder> onUnbindListener;
    private OnModelVisibilityStateChangedListener<DiscoverySearchListItemModel, ViewHolder> onVisibilityStateChangedListener;
    private OnModelVisibilityChangedListener<DiscoverySearchListItemModel, ViewHolder> onVisibilityChangedListener;

    @Override // com.airbnb.epoxy.EpoxyModel
    public void addTo(EpoxyController controller) {
        // The hash is recorded right after adding, so every setter call must come before addTo.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePostBind(ViewHolder viewHolder, int position) {
        // The listener runs before the validation below, so a property it changes on this model is
        // reported as a change during bind.
        OnModelBoundListener<DiscoverySearchListItemModel, ViewHolder> onModelBoundListener = this.onBindListener;
        if (onModelBoundListener != null) {
            onModelBoundListener.onModelBound(this, viewHolder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    protected ViewHolder createNewHolder(android.view.ViewParent parent) {
        // The parent is ignored; each call returns a fresh ViewHolder.
        return new ViewHolder();
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Other model types are rejected before any field is read; super.equals then applies the
        // inherited comparison.
        if (!(obj instanceof DiscoverySearchListItemModel)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        DiscoverySearchListItemModel discoverySearchListItemModel = (DiscoverySearchListItemModel) obj;
        // Presence only, matching the 1 or 0 terms in hashCode.
        if ((this.onBindListener == null) != (discoverySearchListItemModel.onBindListener == null)) {
            return false;
        }
        if ((this.onUnbindListener == null) != (discoverySearchListItemModel.onUnbindListener == null)) {
            return false;
        }
        if ((this.onVisibilityStateChangedListener == null) != (discoverySearchListItemModel.onVisibilityStateChangedListener == null)) {
            return false;
        }
        if ((this.onVisibilityChangedListener == null) != (discoverySearchListItemModel.onVisibilityChangedListener == null)) {
            return false;
        }
        // game is read from the field rather than a getter; AppInfo's own equals decides, and null
        // matches only null.
        AppInfo appInfo = this.game;
        if (appInfo == null ? discoverySearchListItemModel.game != null : !appInfo.equals(discoverySearchListItemModel.game)) {
            return false;
        }
        // The last-item flag takes part in equality, so when the list grows, the old last entry
        // differs and is rebound.
        if (getLastItem() != discoverySearchListItemModel.getLastItem()) {
            return false;
        }
        // The click callback compares with its own equals; a lambda object that does not override
        // it matches only itself.
        if (getOnGameClick() == null ? discoverySearchListItemModel.getOnGameClick() != null : !getOnGameClick().equals(discoverySearchListItemModel.getOnGameClick())) {
            return false;
        }
        // Position compares as a plain int, so any shift of the entry in the list makes the model
        // unequal.
        if (getPosition() != discoverySearchListItemModel.getPosition()) {
            return false;
        }
        if (getTopMargin() == null ? discoverySearchListItemModel.getTopMargin() != null : !getTopMargin().equals(discoverySearchListItemModel.getTopMargin())) {
            return false;
        }
        if (getLeftMargin() == null ? discoverySearchListItemModel.getLeftMargin() != null : !getLeftMargin().equals(discoverySearchListItemModel.getLeftMargin())) {
            return false;
        }
        if (getRightMargin() == null ? discoverySearchListItemModel.getRightMargin() != null : !getRightMargin().equals(discoverySearchListItemModel.getRightMargin())) {
            return false;
        }
        if (getBottomMargin() == null ? discoverySearchListItemModel.getBottomMargin() != null : !getBottomMargin().equals(discoverySearchListItemModel.getBottomMargin())) {
            return false;
        }
        if (getHeight() == null ? discoverySearchListItemModel.getHeight() != null : !getHeight().equals(discoverySearchListItemModel.getHeight())) {
            return false;
        }
        if (getWidth() == null ? discoverySearchListItemModel.getWidth() != null : !getWidth().equals(discoverySearchListItemModel.getWidth())) {
            return false;
        }
        if (getBackgroundColor() == null ? discoverySearchListItemModel.getBackgroundColor() != null : !getBackgroundColor().equals(discoverySearchListItemModel.getBackgroundColor())) {
            return false;
        }
        if (getBackgroundColorRes() == null ? discoverySearchListItemModel.getBackgroundColorRes() != null : !getBackgroundColorRes().equals(discoverySearchListItemModel.getBackgroundColorRes())) {
            return false;
        }
        if (getBackgroundDrawable() == null ? discoverySearchListItemModel.getBackgroundDrawable() != null : !getBackgroundDrawable().equals(discoverySearchListItemModel.getBackgroundDrawable())) {
            return false;
        }
        return getBackgroundResource() == null ? discoverySearchListItemModel.getBackgroundResource() == null : getBackgroundResource().equals(discoverySearchListItemModel.getBackgroundResource());
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public int hashCode() {
        // Folds the listener terms as h = h * 31 + term. The step after them multiplies by 31 and
        // adds 0, so it only shifts the hash before the game term is added.
        int hashCode = (((((((((super.hashCode() * 31) + (this.onBindListener != null ? 1 : 0)) * 31) + (this.onUnbindListener != null ? 1 : 0)) * 31) + (this.onVisibilityStateChangedListener != null ? 1 : 0)) * 31) + (this.onVisibilityChangedListener != null ? 1 : 0)) * 31) + 0;
        AppInfo appInfo = this.game;
        // Continues the fold in equals order; position is added as its raw int. Example: with
        // hashCode 0 and game null, a true lastItem gives 0*31+1 = 1, a null onGameClick gives 31,
        // and position 2 gives 31*31+2 = 963; int overflow just wraps.
        return ((((((((((((((((((((((((((hashCode + (appInfo != null ? appInfo.hashCode() : 0)) * 31) + (getLastItem() ? 1 : 0)) * 31) + (getOnGameClick() != null ? getOnGameClick().hashCode() : 0)) * 31) + getPosition()) * 31) + (getTopMargin() != null ? getTopMargin().hashCode() : 0)) * 31) + (getLeftMargin() != null ? getLeftMargin().hashCode() : 0)) * 31) + (getRightMargin() != null ? getRightMargin().hashCode() : 0)) * 31) + (getBottomMargin() != null ? getBottomMargin().hashCode() : 0)) * 31) + (getHeight() != null ? getHeight().hashCode() : 0)) * 31) + (getWidth() != null ? getWidth().hashCode() : 0)) * 31) + (getBackgroundColor() != null ? getBackgroundColor().hashCode() : 0)) * 31) + (getBackgroundColorRes() != null ? getBackgroundColorRes().hashCode() : 0)) * 31) + (getBackgroundDrawable() != null ? getBackgroundDrawable().hashCode() : 0)) * 31) + (getBackgroundResource() != null ? getBackgroundResource().hashCode() : 0);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, ViewHolder viewHolder, int position) {
        // Catches any property changed between addTo and this bind, such as setPosition called on
        // a model the controller already holds.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public EpoxyModel<ViewHolder> id(long id) {
        // Delegates so direct callers of setIdInternal get this concrete type back.
        return setIdInternal(id);
    }

    public DiscoverySearchListItemModel setIdInternal(long id) {
        super.id(id);
        return this;
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public String toString() {
        // Logs the game, flag, position and layout values but leaves out the click callback and
        // the listeners.
        return "DiscoverySearchListItem_{game=" + this.game + ", lastItem=" + getLastItem() + ", position=" + getPosition() + ", topMarginDp=" + getTopMargin() + ", leftMarginDp=" + getLeftMargin() + ", rightMarginDp=" + getRightMargin() + ", bottomMarginDp=" + getBottomMargin() + ", heightDp=" + getHeight() + ", widthDp=" + getWidth() + ", bgColor=" + getBackgroundColor() + ", bgColorRes=" + getBackgroundColorRes() + ", bgDrawable=" + getBackgroundDrawable() + ", bgDrawableRes=" + getBackgroundResource() + "}" + super.toString();
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public void unbind(ViewHolder viewHolder) {
        // The listener is called only after the inherited unbind has finished.
        super.unbind(viewHolder);
        OnModelUnboundListener<DiscoverySearchListItemModel, ViewHolder> onModelUnboundListener = this.onUnbindListener;
        if (onModelUnboundListener != null) {
            onModelUnboundListener.onModelUnbound(this, viewHolder);
        }
    }

    public DiscoverySearchListItemModel setTextInternal(@Nullable CharSequence charSequence) {
        // Derives the model ID from the text through id(CharSequence); two entries given the same
        // text get the same ID.
        super.id(charSequence);
        return this;
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchListItemBuilder
    public DiscoverySearchListItemModel setGame(AppInfo appInfo) {
        // Assigns the inherited field directly instead of through an update method, after the same
        // onMutation check; it returns the model type while the other builder overrides return the
        // interface.
        onMutation();
        this.game = appInfo;
        return this;
    }

    public DiscoverySearchListItemModel setOnGameClickInternal(Function1<? super GameBean, Unit> function1) {
        // onMutation runs first, so a change on a model already held by a controller is reported
        // before the callback is replaced.
        onMutation();
        super.updateOnGameClick(function1);
        return this;
    }

    public DiscoverySearchListItemModel setLastItemInternal(boolean lastItem) {
        // Same order as the other setters; the flag feeds equals and hashCode.
        onMutation();
        super.updateLastItem(lastItem);
        return this;
    }

    public DiscoverySearchListItemModel setPositionInternal(int position) {
        // Same order; the new position feeds equals and hashCode as a raw int.
        onMutation();
        super.updatePosition(position);
        return this;
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchListItemBuilder
    public DiscoverySearchListItemBuilder setPosition(int position) {
        return setPositionInternal(position);
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchListItemBuilder
    public DiscoverySearchListItemBuilder setOnGameClick(Function1<? super GameBean, Unit> function1) {
        return setOnGameClickInternal(function1);
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchListItemBuilder
    public DiscoverySearchListItemBuilder setText(@Nullable CharSequence charSequence) {
        // Does not call onMutation itself; it only changes the model ID.
        return setTextInternal(charSequence);
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchListItemBuilder
    public DiscoverySearchListItemBuilder setLastItem(boolean lastItem) {
        return setLastItemInternal(lastItem);
    }
}
