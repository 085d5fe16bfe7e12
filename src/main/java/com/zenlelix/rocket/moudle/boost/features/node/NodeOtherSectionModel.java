/*
 * Epoxy list model for a node section, built on NodeSectionHolder, whose own state is an integer
 * tips resource plus the holder's layout and background values. setSectionTips calls onMutation
 * before it writes tipsRes. setTitle instead passes its text to id(CharSequence), so the text
 * becomes the model id. equals and hashCode compare the tips value, the nullable layout values and
 * only the presence of the four listeners. addTo and the pre-bind and post-bind hooks use these to
 * detect changes made after the model was added.
 */
package com.zenlelix.rocket.moudle.boost.features.node;


import android.view.ViewParent;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder;

public class NodeOtherSectionModel extends NodeSectionHolder implements GeneratedModel<ViewHolder>, NodeOtherSectionBuilder {
    /**
     * Lifecycle callbacks: the bound one fires in handlePostBind, the unbound one after
     * super.unbind, and the visibility ones appear only in equals and hashCode.
     */
    private OnModelBoundListener<NodeOtherSectionModel, ViewHolder> boundListener;
    private OnModelUnboundListener<NodeOtherSectionModel, ViewHolder> unboundListener;
    private OnModelVisibilityStateChangedListener<NodeOtherSectionModel, ViewHolder> visibilityStateChangedListener;
    private OnModelVisibilityChangedListener<NodeOtherSectionModel, ViewHolder> visibilityChangedListener;

    @Override
    public void unbind(ViewHolder holder) {
        // The holder's own unbind work runs first, then the optional listener receives the holder.
        super.unbind(holder);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof NodeOtherSectionModel)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        NodeOtherSectionModel that = (NodeOtherSectionModel)object;
        if (this.boundListener == null != (that.boundListener == null)) {
            return false;
        }
        if (this.unboundListener == null != (that.unboundListener == null)) {
            return false;
        }
        if (this.visibilityStateChangedListener == null != (that.visibilityStateChangedListener == null)) {
            return false;
        }
        if (this.visibilityChangedListener == null != (that.visibilityChangedListener == null)) {
            return false;
        }
        // tipsRes is a primitive int, so a plain comparison is enough here, unlike the nullable
        // values that follow.
        if (this.getTipsRes() != that.getTipsRes()) {
            return false;
        }
        // Null-safe pattern used for each nullable layout and background value: both null match,
        // one null differs, otherwise equals decides.
        if (this.getTopMargin() != null ? !this.getTopMargin().equals(that.getTopMargin()) : that.getTopMargin() != null) {
            return false;
        }
        if (this.getLeftMargin() != null ? !this.getLeftMargin().equals(that.getLeftMargin()) : that.getLeftMargin() != null) {
            return false;
        }
        if (this.getRightMargin() != null ? !this.getRightMargin().equals(that.getRightMargin()) : that.getRightMargin() != null) {
            return false;
        }
        if (this.getBottomMargin() != null ? !this.getBottomMargin().equals(that.getBottomMargin()) : that.getBottomMargin() != null) {
            return false;
        }
        if (this.getHeight() != null ? !this.getHeight().equals(that.getHeight()) : that.getHeight() != null) {
            return false;
        }
        if (this.getWidth() != null ? !this.getWidth().equals(that.getWidth()) : that.getWidth() != null) {
            return false;
        }
        if (this.getBackgroundColor() != null ? !this.getBackgroundColor().equals(that.getBackgroundColor()) : that.getBackgroundColor() != null) {
            return false;
        }
        if (this.getBackgroundColorRes() != null ? !this.getBackgroundColorRes().equals(that.getBackgroundColorRes()) : that.getBackgroundColorRes() != null) {
            return false;
        }
        if (this.getBackgroundDrawable() != null ? !this.getBackgroundDrawable().equals(that.getBackgroundDrawable()) : that.getBackgroundDrawable() != null) {
            return false;
        }
        return this.getBackgroundResource() != null ? this.getBackgroundResource().equals(that.getBackgroundResource()) : that.getBackgroundResource() == null;
    }

    @Override
    public int hashCode() {
        // Same fields and order as equals, so equal sections hash alike. Example: super.hashCode()
        // 7, no listeners, tipsRes 3 gives 217, 6727, 208537, 6464647, then
        // 31*6464647+3=200404060. Later steps wrap around in int arithmetic.
        int result = super.hashCode();
        result = 31 * result + (this.boundListener != null ? 1 : 0);
        result = 31 * result + (this.unboundListener != null ? 1 : 0);
        result = 31 * result + (this.visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (this.visibilityChangedListener != null ? 1 : 0);
        result = 31 * result + this.getTipsRes();
        result = 31 * result + (this.getTopMargin() != null ? this.getTopMargin().hashCode() : 0);
        result = 31 * result + (this.getLeftMargin() != null ? this.getLeftMargin().hashCode() : 0);
        result = 31 * result + (this.getRightMargin() != null ? this.getRightMargin().hashCode() : 0);
        result = 31 * result + (this.getBottomMargin() != null ? this.getBottomMargin().hashCode() : 0);
        result = 31 * result + (this.getHeight() != null ? this.getHeight().hashCode() : 0);
        result = 31 * result + (this.getWidth() != null ? this.getWidth().hashCode() : 0);
        result = 31 * result + (this.getBackgroundColor() != null ? this.getBackgroundColor().hashCode() : 0);
        result = 31 * result + (this.getBackgroundColorRes() != null ? this.getBackgroundColorRes().hashCode() : 0);
        result = 31 * result + (this.getBackgroundDrawable() != null ? this.getBackgroundDrawable().hashCode() : 0);
        result = 31 * result + (this.getBackgroundResource() != null ? this.getBackgroundResource().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // sectionTips prints the raw tips integer held by getTipsRes().
        return "NodeItemOtherSection_{sectionTips=" + this.getTipsRes() + ", topMarginDp=" + this.getTopMargin() + ", leftMarginDp=" + this.getLeftMargin() + ", rightMarginDp=" + this.getRightMargin() + ", bottomMarginDp=" + this.getBottomMargin() + ", heightDp=" + this.getHeight() + ", widthDp=" + this.getWidth() + ", bgColor=" + this.getBackgroundColor() + ", bgColorRes=" + this.getBackgroundColorRes() + ", bgDrawable=" + this.getBackgroundDrawable() + ", bgDrawableRes=" + this.getBackgroundResource() + "}" + super.toString();
    }

    @Override
    protected ViewHolder createNewHolder(ViewParent parent) {
        return new ViewHolder();
    }

    @Override
    public EpoxyModel id(long id) {
        this.setModelId(id);
        return this;
    }

    @Override
    public NodeOtherSectionBuilder setTitle(@Nullable CharSequence tips) {
        this.setTitle2(tips);
        return this;
    }

    @Override
    public NodeOtherSectionBuilder setSectionTips(int tips) {
        this.setSectionTips2(tips);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // Records the state after adding so the bind hooks can compare against it.
        super.addTo(controller);
        this.addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, ViewHolder holder, int position) {
        // Reports an error if the section changed between addTo and this bind at the given
        // position.
        this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(ViewHolder holder, int position) {
        // The listener runs before validation, so a mutation it makes is detected below.
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, holder, position);
        }
        this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public NodeOtherSectionModel setSectionTips2(int tips) {
        // Epoxy rejects the change here if the model is already added to a controller.
        this.onMutation();
        super.setTipsRes(tips);
        return this;
    }

    public NodeOtherSectionModel setModelId(long id) {
        super.id(id);
        return this;
    }

    public NodeOtherSectionModel setTitle2(@Nullable CharSequence tips) {
        // Calls no onMutation itself; id(CharSequence) derives the id from the text.
        super.id(tips);
        return this;
    }
}
