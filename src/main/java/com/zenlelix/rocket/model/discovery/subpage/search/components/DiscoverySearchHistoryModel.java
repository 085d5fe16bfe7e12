/*
 * Epoxy model around SearchHistoryComponent that adds a tag list, tag and clear callbacks and a
 * new-game flag to the inherited layout and background properties. Builder setters call onMutation
 * and then the superclass update methods, so Epoxy's validation can catch a change made after the
 * model was added to a controller. addTo adds the model and records its hash. handlePreBind and
 * handlePostBind compare the current hash against that record around the inherited bind, and
 * unbind notifies the optional listener. equals and hashCode cover the tags, both callbacks, the
 * flag and the layout values, so any change there makes Epoxy rebind.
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

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class DiscoverySearchHistoryModel extends SearchHistoryComponent implements GeneratedModel<ViewHolder>, DiscoverySearchHistoryBuilder {
    /**
     * Listener slots count in equals and hashCode only by whether each is null.
     */
    private OnModelBoundListener<DiscoverySearchHistoryModel, ViewHolder> onBindListener;
    private OnModelUnboundListener<DiscoverySearchHistoryModel, ViewHolder> onUnbindListener;
    private OnModelVisibilityStateChangedListener<DiscoverySearchHistoryModel, ViewHolder> onVisibilityStateChangedListener;
    private OnModelVisibilityChangedListener<DiscoverySearchHistoryModel, ViewHolder> onVisibilityChangedListener;

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePostBind(ViewHolder viewHolder, int position) {
        OnModelBoundListener<DiscoverySearchHistoryModel, ViewHolder> onModelBoundListener = this.onBindListener;
        // The listener runs before the validation below, so a property it changes on this model is
        // reported as a change during bind.
        if (onModelBoundListener != null) {
            onModelBoundListener.onModelBound(this, viewHolder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public void addTo(EpoxyController controller) {
        // Adding first and then recording the hash means setters called after this point show up
        // as a hash mismatch at bind time.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    protected ViewHolder createNewHolder(android.view.ViewParent parent) {
        // The parent is ignored; a fresh ViewHolder is returned for each holder Epoxy creates.
        return new ViewHolder();
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Rejects other model types before the field checks; super.equals then applies the
        // inherited comparison.
        if (!(obj instanceof DiscoverySearchHistoryModel)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        DiscoverySearchHistoryModel discoverySearchHistoryModel = (DiscoverySearchHistoryModel) obj;
        if ((this.onBindListener == null) != (discoverySearchHistoryModel.onBindListener == null)) {
            return false;
        }
        if ((this.onUnbindListener == null) != (discoverySearchHistoryModel.onUnbindListener == null)) {
            return false;
        }
        if ((this.onVisibilityStateChangedListener == null) != (discoverySearchHistoryModel.onVisibilityStateChangedListener == null)) {
            return false;
        }
        if ((this.onVisibilityChangedListener == null) != (discoverySearchHistoryModel.onVisibilityChangedListener == null)) {
            return false;
        }
        // Tags compare with List.equals: the same strings in the same order. An empty list differs
        // from null.
        if (getTags() == null ? discoverySearchHistoryModel.getTags() != null : !getTags().equals(discoverySearchHistoryModel.getTags())) {
            return false;
        }
        // Callbacks compare with their own equals. A lambda object that does not override it
        // matches only itself, so passing a new lambda on each build makes this model differ from
        // its previous version and causes a rebind.
        if (getOnTagClick() == null ? discoverySearchHistoryModel.getOnTagClick() != null : !getOnTagClick().equals(discoverySearchHistoryModel.getOnTagClick())) {
            return false;
        }
        if (getOnClearClick() == null ? discoverySearchHistoryModel.getOnClearClick() != null : !getOnClearClick().equals(discoverySearchHistoryModel.getOnClearClick())) {
            return false;
        }
        // The flag compares directly; in hashCode it adds 1 or 0.
        if (getHasNewGame() != discoverySearchHistoryModel.getHasNewGame()) {
            return false;
        }
        if (getTopMargin() == null ? discoverySearchHistoryModel.getTopMargin() != null : !getTopMargin().equals(discoverySearchHistoryModel.getTopMargin())) {
            return false;
        }
        if (getLeftMargin() == null ? discoverySearchHistoryModel.getLeftMargin() != null : !getLeftMargin().equals(discoverySearchHistoryModel.getLeftMargin())) {
            return false;
        }
        if (getRightMargin() == null ? discoverySearchHistoryModel.getRightMargin() != null : !getRightMargin().equals(discoverySearchHistoryModel.getRightMargin())) {
            return false;
        }
        if (getBottomMargin() == null ? discoverySearchHistoryModel.getBottomMargin() != null : !getBottomMargin().equals(discoverySearchHistoryModel.getBottomMargin())) {
            return false;
        }
        if (getHeight() == null ? discoverySearchHistoryModel.getHeight() != null : !getHeight().equals(discoverySearchHistoryModel.getHeight())) {
            return false;
        }
        if (getWidth() == null ? discoverySearchHistoryModel.getWidth() != null : !getWidth().equals(discoverySearchHistoryModel.getWidth())) {
            return false;
        }
        if (getBackgroundColor() == null ? discoverySearchHistoryModel.getBackgroundColor() != null : !getBackgroundColor().equals(discoverySearchHistoryModel.getBackgroundColor())) {
            return false;
        }
        if (getBackgroundColorRes() == null ? discoverySearchHistoryModel.getBackgroundColorRes() != null : !getBackgroundColorRes().equals(discoverySearchHistoryModel.getBackgroundColorRes())) {
            return false;
        }
        if (getBackgroundDrawable() == null ? discoverySearchHistoryModel.getBackgroundDrawable() != null : !getBackgroundDrawable().equals(discoverySearchHistoryModel.getBackgroundDrawable())) {
            return false;
        }
        return getBackgroundResource() == null ? discoverySearchHistoryModel.getBackgroundResource() == null : getBackgroundResource().equals(discoverySearchHistoryModel.getBackgroundResource());
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public int hashCode() {
        // Same term order as equals, folded as h = h * 31 + term. Example: with super.hashCode()
        // 0, no listeners, null tags and callbacks and hasNewGame true, h stays 0 through the
        // first seven steps, becomes 0*31+1 = 1 at the flag, then 31 after the next step if
        // topMargin is null.
        return (((((((((((((((((((((((((((((((((((super.hashCode() * 31) + (this.onBindListener != null ? 1 : 0)) * 31) + (this.onUnbindListener != null ? 1 : 0)) * 31) + (this.onVisibilityStateChangedListener != null ? 1 : 0)) * 31) + (this.onVisibilityChangedListener != null ? 1 : 0)) * 31) + (getTags() != null ? getTags().hashCode() : 0)) * 31) + (getOnTagClick() != null ? getOnTagClick().hashCode() : 0)) * 31) + (getOnClearClick() != null ? getOnClearClick().hashCode() : 0)) * 31) + (getHasNewGame() ? 1 : 0)) * 31) + (getTopMargin() != null ? getTopMargin().hashCode() : 0)) * 31) + (getLeftMargin() != null ? getLeftMargin().hashCode() : 0)) * 31) + (getRightMargin() != null ? getRightMargin().hashCode() : 0)) * 31) + (getBottomMargin() != null ? getBottomMargin().hashCode() : 0)) * 31) + (getHeight() != null ? getHeight().hashCode() : 0)) * 31) + (getWidth() != null ? getWidth().hashCode() : 0)) * 31) + (getBackgroundColor() != null ? getBackgroundColor().hashCode() : 0)) * 31) + (getBackgroundColorRes() != null ? getBackgroundColorRes().hashCode() : 0)) * 31) + (getBackgroundDrawable() != null ? getBackgroundDrawable().hashCode() : 0)) * 31) + (getBackgroundResource() != null ? getBackgroundResource().hashCode() : 0);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, ViewHolder viewHolder, int position) {
        // Catches a property changed between addTo and this bind by comparing the current hash
        // with the one recorded at add time.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public EpoxyModel<ViewHolder> id(long id) {
        // Delegates so direct callers of setIdInternal get this concrete type back.
        return setIdInternal(id);
    }

    public DiscoverySearchHistoryModel setIdInternal(long id) {
        super.id(id);
        return this;
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public String toString() {
        // Logs the tags and the flag with the layout values but leaves out both callbacks and the
        // listeners.
        return "DiscoverySearchHistory_{tags=" + getTags() + ", hasNewGame=" + getHasNewGame() + ", topMarginDp=" + getTopMargin() + ", leftMarginDp=" + getLeftMargin() + ", rightMarginDp=" + getRightMargin() + ", bottomMarginDp=" + getBottomMargin() + ", heightDp=" + getHeight() + ", widthDp=" + getWidth() + ", bgColor=" + getBackgroundColor() + ", bgColorRes=" + getBackgroundColorRes() + ", bgDrawable=" + getBackgroundDrawable() + ", bgDrawableRes=" + getBackgroundResource() + "}" + super.toString();
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public void unbind(ViewHolder viewHolder) {
        // The listener is called only after the inherited unbind has finished.
        super.unbind(viewHolder);
        OnModelUnboundListener<DiscoverySearchHistoryModel, ViewHolder> onModelUnboundListener = this.onUnbindListener;
        if (onModelUnboundListener != null) {
            onModelUnboundListener.onModelUnbound(this, viewHolder);
        }
    }

    public DiscoverySearchHistoryModel setTextInternal(@Nullable CharSequence charSequence) {
        // Derives the model ID from the text through id(CharSequence); equal text gives equal IDs,
        // and no text is stored for display.
        super.id(charSequence);
        return this;
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryBuilder
    public DiscoverySearchHistoryModel setTags(List<String> list) {
        // onMutation runs before the update, so a change to a model already held by a controller
        // is reported before any state is touched.
        onMutation();
        super.updateTags(list);
        return this;
    }

    public DiscoverySearchHistoryModel setOnTagClickInternal(Function1<? super String, Unit> function1) {
        // Same onMutation-then-update order; the new callback also changes equals and hashCode.
        onMutation();
        super.updateOnTagClick(function1);
        return this;
    }

    public DiscoverySearchHistoryModel setOnClearListenerInternal(Function0<Unit> function0) {
        // The clear callback follows the same order and is compared with its own equals, like the
        // tag callback.
        onMutation();
        super.updateOnClearClick(function0);
        return this;
    }

    public DiscoverySearchHistoryModel setHasNewGameInternal(boolean hasNewGame) {
        // A flip of this flag changes the hash by 1 at its step, which is enough to make Epoxy
        // rebind.
        onMutation();
        super.updateHasNewGame(hasNewGame);
        return this;
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryBuilder
    public DiscoverySearchHistoryModel setOnTagClick(Function1<? super String, Unit> function1) {
        // These builder overrides return the model type, so a chain keeps access to model-only
        // methods such as setIdInternal.
        return setOnTagClickInternal(function1);
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryBuilder
    public DiscoverySearchHistoryModel setText(@Nullable CharSequence charSequence) {
        // Unlike the other setters this path does not call onMutation itself; it only changes the
        // ID through id(CharSequence).
        return setTextInternal(charSequence);
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryBuilder
    public DiscoverySearchHistoryModel setOnClearListener(Function0<Unit> function0) {
        return setOnClearListenerInternal(function0);
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryBuilder
    public DiscoverySearchHistoryModel setHasNewGame(boolean hasNewGame) {
        return setHasNewGameInternal(hasNewGame);
    }
}
