/*
 * Epoxy model around SearchEmptyComponent that adds optional bind, unbind and visibility listener
 * slots. It also provides equality and hashing over the inherited layout and background
 * properties, and Epoxy's debug checks against changes made after the model is added. A controller
 * calls addTo, which adds the model and then records its hash. Epoxy then calls handlePreBind, the
 * inherited bind, handlePostBind and unbind, and both handle methods compare the current hash with
 * that record. equals and hashCode therefore decide both when Epoxy rebinds the view and what
 * counts as a forbidden change. setText only assigns the model ID from the given text.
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

public class DiscoverySearchEmptyViewModel extends SearchEmptyComponent implements GeneratedModel<ViewHolder>, DiscoverySearchEmptyViewBuilder {
    /**
     * Listener slots count in equals and hashCode only by whether each is null, so swapping one
     * listener instance for another does not make two models differ.
     */
    private OnModelBoundListener<DiscoverySearchEmptyViewModel, ViewHolder> onBindListener;
    private OnModelUnboundListener<DiscoverySearchEmptyViewModel, ViewHolder> onUnbindListener;
    private OnModelVisibilityStateChangedListener<DiscoverySearchEmptyViewModel, ViewHolder> onVisibilityStateChangedListener;
    private OnModelVisibilityChangedListener<DiscoverySearchEmptyViewModel, ViewHolder> onVisibilityChangedListener;

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePostBind(ViewHolder viewHolder, int position) {
        // The bound listener runs before the check below, so if it changes any property of this
        // model, that change is reported by the check.
        OnModelBoundListener<DiscoverySearchEmptyViewModel, ViewHolder> onModelBoundListener = this.onBindListener;
        if (onModelBoundListener != null) {
            onModelBoundListener.onModelBound(this, viewHolder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public void addTo(EpoxyController controller) {
        // The model is added first, and addWithDebugValidation then records the hash that the
        // later bind checks compare against, so every setter must run before addTo.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    protected ViewHolder createNewHolder(android.view.ViewParent parent) {
        // The parent is not used; each holder Epoxy asks for is a fresh instance of the project's
        // ViewHolder type.
        return new ViewHolder();
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof rather than a class match, so a subclass instance can pass here; super.equals
        // then applies the inherited checks.
        if (!(obj instanceof DiscoverySearchEmptyViewModel)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        DiscoverySearchEmptyViewModel discoverySearchEmptyViewModel = (DiscoverySearchEmptyViewModel) obj;
        // Presence only, matching the 1 or 0 terms that hashCode adds for each listener.
        if ((this.onBindListener == null) != (discoverySearchEmptyViewModel.onBindListener == null)) {
            return false;
        }
        if ((this.onUnbindListener == null) != (discoverySearchEmptyViewModel.onUnbindListener == null)) {
            return false;
        }
        if ((this.onVisibilityStateChangedListener == null) != (discoverySearchEmptyViewModel.onVisibilityStateChangedListener == null)) {
            return false;
        }
        if ((this.onVisibilityChangedListener == null) != (discoverySearchEmptyViewModel.onVisibilityChangedListener == null)) {
            return false;
        }
        // Each boxed property compares null-safely: both null counts as equal, one null as
        // different, otherwise the value's own equals decides.
        if (getTopMargin() == null ? discoverySearchEmptyViewModel.getTopMargin() != null : !getTopMargin().equals(discoverySearchEmptyViewModel.getTopMargin())) {
            return false;
        }
        if (getLeftMargin() == null ? discoverySearchEmptyViewModel.getLeftMargin() != null : !getLeftMargin().equals(discoverySearchEmptyViewModel.getLeftMargin())) {
            return false;
        }
        if (getRightMargin() == null ? discoverySearchEmptyViewModel.getRightMargin() != null : !getRightMargin().equals(discoverySearchEmptyViewModel.getRightMargin())) {
            return false;
        }
        if (getBottomMargin() == null ? discoverySearchEmptyViewModel.getBottomMargin() != null : !getBottomMargin().equals(discoverySearchEmptyViewModel.getBottomMargin())) {
            return false;
        }
        if (getHeight() == null ? discoverySearchEmptyViewModel.getHeight() != null : !getHeight().equals(discoverySearchEmptyViewModel.getHeight())) {
            return false;
        }
        if (getWidth() == null ? discoverySearchEmptyViewModel.getWidth() != null : !getWidth().equals(discoverySearchEmptyViewModel.getWidth())) {
            return false;
        }
        if (getBackgroundColor() == null ? discoverySearchEmptyViewModel.getBackgroundColor() != null : !getBackgroundColor().equals(discoverySearchEmptyViewModel.getBackgroundColor())) {
            return false;
        }
        if (getBackgroundColorRes() == null ? discoverySearchEmptyViewModel.getBackgroundColorRes() != null : !getBackgroundColorRes().equals(discoverySearchEmptyViewModel.getBackgroundColorRes())) {
            return false;
        }
        if (getBackgroundDrawable() == null ? discoverySearchEmptyViewModel.getBackgroundDrawable() != null : !getBackgroundDrawable().equals(discoverySearchEmptyViewModel.getBackgroundDrawable())) {
            return false;
        }
        return getBackgroundResource() == null ? discoverySearchEmptyViewModel.getBackgroundResource() == null : getBackgroundResource().equals(discoverySearchEmptyViewModel.getBackgroundResource());
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public int hashCode() {
        // Folds each term as h = h * 31 + term, in the same order as equals. Example: with
        // super.hashCode() 2, only onBindListener set and all later properties null, h becomes
        // 2*31+1 = 63, then 63*31+0 = 1953, and so on; int overflow just wraps. A property added
        // to equals must be added here too, or equal models could hash differently.
        return (((((((((((((((((((((((((((super.hashCode() * 31) + (this.onBindListener != null ? 1 : 0)) * 31) + (this.onUnbindListener != null ? 1 : 0)) * 31) + (this.onVisibilityStateChangedListener != null ? 1 : 0)) * 31) + (this.onVisibilityChangedListener != null ? 1 : 0)) * 31) + (getTopMargin() != null ? getTopMargin().hashCode() : 0)) * 31) + (getLeftMargin() != null ? getLeftMargin().hashCode() : 0)) * 31) + (getRightMargin() != null ? getRightMargin().hashCode() : 0)) * 31) + (getBottomMargin() != null ? getBottomMargin().hashCode() : 0)) * 31) + (getHeight() != null ? getHeight().hashCode() : 0)) * 31) + (getWidth() != null ? getWidth().hashCode() : 0)) * 31) + (getBackgroundColor() != null ? getBackgroundColor().hashCode() : 0)) * 31) + (getBackgroundColorRes() != null ? getBackgroundColorRes().hashCode() : 0)) * 31) + (getBackgroundDrawable() != null ? getBackgroundDrawable().hashCode() : 0)) * 31) + (getBackgroundResource() != null ? getBackgroundResource().hashCode() : 0);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, ViewHolder viewHolder, int position) {
        // Runs before the inherited bind and catches changes made between addTo and binding, such
        // as a setter called on a model the controller already holds.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public EpoxyModel<ViewHolder> id(long id) {
        // Goes through setIdInternal so this override keeps the base return type while direct
        // callers of setIdInternal get the concrete type back.
        return setIdInternal(id);
    }

    public DiscoverySearchEmptyViewModel setIdInternal(long id) {
        super.id(id);
        return this;
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public String toString() {
        // Prints only the layout and background properties, leaves the listeners out, and appends
        // the inherited string after the closing brace.
        return "DiscoverySearchEmptyView_{topMarginDp=" + getTopMargin() + ", leftMarginDp=" + getLeftMargin() + ", rightMarginDp=" + getRightMargin() + ", bottomMarginDp=" + getBottomMargin() + ", heightDp=" + getHeight() + ", widthDp=" + getWidth() + ", bgColor=" + getBackgroundColor() + ", bgColorRes=" + getBackgroundColorRes() + ", bgDrawable=" + getBackgroundDrawable() + ", bgDrawableRes=" + getBackgroundResource() + "}" + super.toString();
    }

    @Override // com.airbnb.epoxy.EpoxyModel
    public void unbind(ViewHolder viewHolder) {
        // The inherited unbind runs first, so the listener sees the holder after the superclass's
        // unbind work is done.
        super.unbind(viewHolder);
        OnModelUnboundListener<DiscoverySearchEmptyViewModel, ViewHolder> onModelUnboundListener = this.onUnbindListener;
        if (onModelUnboundListener != null) {
            onModelUnboundListener.onModelUnbound(this, viewHolder);
        }
    }

    public DiscoverySearchEmptyViewModel setTextInternal(@Nullable CharSequence charSequence) {
        // Hands the text to id(CharSequence), which derives the model ID from it, so two models
        // given the same text get the same ID; nothing is kept as displayed text.
        super.id(charSequence);
        return this;
    }

    @Override // com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchEmptyViewBuilder
    public DiscoverySearchEmptyViewBuilder setText(@Nullable CharSequence charSequence) {
        // Returns the builder interface, so a chain continuing from here sees only builder
        // methods.
        return setTextInternal(charSequence);
    }
}
