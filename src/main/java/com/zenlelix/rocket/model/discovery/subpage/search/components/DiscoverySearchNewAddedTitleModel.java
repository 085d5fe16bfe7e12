/*
 * Describes one list row on top of NewAddedTitleComponent and adds what a list controller needs:
 * optional bind, unbind and visibility listeners, value equality over the layout fields, and
 * chained setters. Text given to setText or title goes to the parent's CharSequence id overload,
 * so the model's id is derived from it. A caller builds the model and calls addTo with a
 * controller. From then until binding ends, the bind hooks check that no field has changed.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;

/**
 * DiscoverySearchNewAddedTitle_
 */
public class DiscoverySearchNewAddedTitleModel extends NewAddedTitleComponent implements com.airbnb.epoxy.GeneratedModel<com.zenlelix.rocket.base.epoxy.holder.ViewHolder>, DiscoverySearchTextBuilder {

    /**
     * The four listener fields start null. The bound listener is called from handlePostBind and
     * the unbound one from unbind. equals and hashCode look only at whether each listener is
     * present, not at which listener it is.
     */
    private com.airbnb.epoxy.OnModelBoundListener<DiscoverySearchNewAddedTitleModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onBoundListener_epoxyGeneratedModel;
    private com.airbnb.epoxy.OnModelUnboundListener<DiscoverySearchNewAddedTitleModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onUnboundListener_epoxyGeneratedModel;
    private com.airbnb.epoxy.OnModelVisibilityStateChangedListener<DiscoverySearchNewAddedTitleModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onVisibilityStateChangedListener_epoxyGeneratedModel;
    private com.airbnb.epoxy.OnModelVisibilityChangedListener<DiscoverySearchNewAddedTitleModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    protected com.zenlelix.rocket.base.epoxy.holder.ViewHolder createNewHolder(android.view.ViewParent parent) {
        return new com.zenlelix.rocket.base.epoxy.holder.ViewHolder();
    }

    @Override
    public void unbind(com.zenlelix.rocket.base.epoxy.holder.ViewHolder holder) {
        // The parent's unbind runs first, so the listener sees the holder after the parent's own
        // cleanup.
        super.unbind(holder);
        if (onUnboundListener_epoxyGeneratedModel != null) { 
            onUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiscoverySearchNewAddedTitleModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        DiscoverySearchNewAddedTitleModel that = (DiscoverySearchNewAddedTitleModel) o;
        // Compares presence only, so two different non-null listeners count as equal here.
        if ((onBoundListener_epoxyGeneratedModel == null) != (that.onBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onUnboundListener_epoxyGeneratedModel == null) != (that.onUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Null-safe match: a non-null value must equal the other's, and a null value needs the
        // other to be null too. The same pattern repeats for each getter below.
        if (getTopMargin() != null ? !getTopMargin().equals(that.getTopMargin()) : that.getTopMargin() != null) {
            return false;
        }
        if (getLeftMargin() != null ? !getLeftMargin().equals(that.getLeftMargin()) : that.getLeftMargin() != null) {
            return false;
        }
        if (getRightMargin() != null ? !getRightMargin().equals(that.getRightMargin()) : that.getRightMargin() != null) {
            return false;
        }
        if (getBottomMargin() != null ? !getBottomMargin().equals(that.getBottomMargin()) : that.getBottomMargin() != null) {
            return false;
        }
        if (getHeight() != null ? !getHeight().equals(that.getHeight()) : that.getHeight() != null) {
            return false;
        }
        if (getWidth() != null ? !getWidth().equals(that.getWidth()) : that.getWidth() != null) {
            return false;
        }
        if (getBackgroundColor() != null ? !getBackgroundColor().equals(that.getBackgroundColor()) : that.getBackgroundColor() != null) {
            return false;
        }
        if (getBackgroundColorRes() != null ? !getBackgroundColorRes().equals(that.getBackgroundColorRes()) : that.getBackgroundColorRes() != null) {
            return false;
        }
        if (getBackgroundDrawable() != null ? !getBackgroundDrawable().equals(that.getBackgroundDrawable()) : that.getBackgroundDrawable() != null) {
            return false;
        }
        if (getBackgroundResource() != null ? !getBackgroundResource().equals(that.getBackgroundResource()) : that.getBackgroundResource() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (getTopMargin() != null ? getTopMargin().hashCode() : 0);
        result = 31 * result + (getLeftMargin() != null ? getLeftMargin().hashCode() : 0);
        result = 31 * result + (getRightMargin() != null ? getRightMargin().hashCode() : 0);
        result = 31 * result + (getBottomMargin() != null ? getBottomMargin().hashCode() : 0);
        result = 31 * result + (getHeight() != null ? getHeight().hashCode() : 0);
        result = 31 * result + (getWidth() != null ? getWidth().hashCode() : 0);
        result = 31 * result + (getBackgroundColor() != null ? getBackgroundColor().hashCode() : 0);
        result = 31 * result + (getBackgroundColorRes() != null ? getBackgroundColorRes().hashCode() : 0);
        result = 31 * result + (getBackgroundDrawable() != null ? getBackgroundDrawable().hashCode() : 0);
        result = 31 * result + (getBackgroundResource() != null ? getBackgroundResource().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiscoverySearchNewAddedTitle_{" +
                "topMarginDp=" + getTopMargin() +
                ", leftMarginDp=" + getLeftMargin() +
                ", rightMarginDp=" + getRightMargin() +
                ", bottomMarginDp=" + getBottomMargin() +
                ", heightDp=" + getHeight() +
                ", widthDp=" + getWidth() +
                ", bgColor=" + getBackgroundColor() +
                ", bgColorRes=" + getBackgroundColorRes() +
                ", bgDrawable=" + getBackgroundDrawable() +
                ", bgDrawableRes=" + getBackgroundResource() +
                "}" + super.toString();
    }

    @Override
    public EpoxyModel id(long id) {
        setId(id);
        return this;
    }

    @Override
    public DiscoverySearchTextBuilder setText(@Nullable CharSequence title) {
        title(title);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final com.airbnb.epoxy.EpoxyViewHolder holder, final com.zenlelix.rocket.base.epoxy.holder.ViewHolder object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(com.zenlelix.rocket.base.epoxy.holder.ViewHolder object, int position) {
        if (onBoundListener_epoxyGeneratedModel != null) { 
            onBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Returns this concrete type instead of EpoxyModel, so chained calls keep this class's
     * methods.
     */
    public DiscoverySearchNewAddedTitleModel setId(long id) {
        super.id(id);
        return this;
    }

    /**
     * Passes the text to the parent's CharSequence id overload, so the model's id is derived from
     * the text.
     */
    public DiscoverySearchNewAddedTitleModel title(@Nullable CharSequence title) {
        super.id(title);
        return this;
    }

}
