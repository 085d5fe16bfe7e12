/*
 * Epoxy list model for one node row, built on BoostNodeHolder, that holds a node bean, selection
 * state, divider flag, background resource and click callback. Each builder setter forwards to a
 * numbered setter. The ones that write a holder property call onMutation first and then write.
 * equals and hashCode feed Epoxy's diffing and its debug check: addTo records the model, and
 * handlePreBind and handlePostBind verify that its state has not changed since. Listener fields
 * and the click callback count only by whether they are set.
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
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NodeItemModel extends BoostNodeHolder implements GeneratedModel<ViewHolder>, NodeItemBuilder {
    /**
     * Epoxy lifecycle callbacks. The bound one fires in handlePostBind, the unbound one after
     * super.unbind, and the two visibility ones take part here only in equals and hashCode.
     */
    private OnModelBoundListener<NodeItemModel, ViewHolder> boundListener;
    private OnModelUnboundListener<NodeItemModel, ViewHolder> unboundListener;
    private OnModelVisibilityStateChangedListener<NodeItemModel, ViewHolder> visibilityStateChangedListener;
    private OnModelVisibilityChangedListener<NodeItemModel, ViewHolder> visibilityChangedListener;

    @Override
    public NodeItemBuilder setEnabled(boolean enabled) {
        this.setEnabled2(enabled);
        return this;
    }

    @Override
    public NodeItemBuilder setBgResourceId(int resourceId) {
        this.setBgResourceId2(resourceId);
        return this;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof NodeItemModel)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        NodeItemModel that = (NodeItemModel)object;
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
        if (this.getOnItemClick() == null != (that.getOnItemClick() == null)) {
            return false;
        }
        // Two null beans match, and one null against one set differs; otherwise
        // BoosterNodeBean.equals decides.
        if (this.nodeBean != null ? !this.nodeBean.equals(that.nodeBean) : that.nodeBean != null) {
            return false;
        }
        if (this.getSelectedName() == null ? that.getSelectedName() != null : !this.getSelectedName().equals(that.getSelectedName())) {
            return false;
        }
        if (this.isSelected() != that.isSelected()) {
            return false;
        }
        if (this.isShowDivider() != that.isShowDivider()) {
            return false;
        }
        if (this.getBackgroundRes() != that.getBackgroundRes()) {
            return false;
        }
        // The layout and background values are objects that may be null, so each one uses the same
        // null-safe pattern as the bean.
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
        // Folds the same fields as equals, in the same order, with the multiply-by-31 step, so
        // equal models hash alike; presence-only fields add 1 or 0. Example: if super.hashCode()
        // is 5 and only boundListener is set, the first two steps give 31*5+1=156, then
        // 31*156+0=4836.
        int result = super.hashCode();
        result = 31 * result + (this.boundListener != null ? 1 : 0);
        result = 31 * result + (this.unboundListener != null ? 1 : 0);
        result = 31 * result + (this.visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (this.visibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (this.getOnItemClick() != null ? 1 : 0);
        result = 31 * result + (this.nodeBean != null ? this.nodeBean.hashCode() : 0);
        result = 31 * result + (this.getSelectedName() != null ? this.getSelectedName().hashCode() : 0);
        result = 31 * result + (this.isSelected() ? 1 : 0);
        result = 31 * result + (this.isShowDivider() ? 1 : 0);
        result = 31 * result + this.getBackgroundRes();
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
        // The labels differ from the accessors: selected shows getSelectedName() and enable shows
        // isSelected(), which is where setSubtitle and setEnabled store their values.
        return "NodeItem_{nodeBean=" + this.nodeBean + ", selected=" + this.getSelectedName() + ", enable=" + this.isSelected() + ", showDivider=" + this.isShowDivider() + ", itemBgResourceId=" + this.getBackgroundRes() + ", topMarginDp=" + this.getTopMargin() + ", leftMarginDp=" + this.getLeftMargin() + ", rightMarginDp=" + this.getRightMargin() + ", bottomMarginDp=" + this.getBottomMargin() + ", heightDp=" + this.getHeight() + ", widthDp=" + this.getWidth() + ", bgColor=" + this.getBackgroundColor() + ", bgColorRes=" + this.getBackgroundColorRes() + ", bgDrawable=" + this.getBackgroundDrawable() + ", bgDrawableRes=" + this.getBackgroundResource() + "}" + super.toString();
    }

    public NodeItemModel setEnabled2(boolean enabled) {
        // onMutation runs before the write so Epoxy can reject a change to a model already added
        // to a controller.
        this.onMutation();
        super.setSelected(enabled);
        return this;
    }

    @Override
    public NodeItemBuilder setClickListener(Function1<? super BoosterNodeBean, Unit> onClick) {
        this.setClickListener2(onClick);
        return this;
    }

    @Override
    protected ViewHolder createNewHolder(ViewParent parent) {
        // The parent is ignored, and every row gets a new ViewHolder.
        return new ViewHolder();
    }

    @Override
    public EpoxyModel id(long id) {
        this.setModelId(id);
        return this;
    }

    @Override
    public NodeItemBuilder setShowDivider(boolean showDivider) {
        this.setShowDivider3(showDivider);
        return this;
    }

    @Override
    public NodeItemBuilder setTitle(@Nullable CharSequence title) {
        // The title is not kept as text: setTitle3 passes it to id(CharSequence), so it becomes
        // the model's id.
        this.setTitle3(title);
        return this;
    }

    @Override
    public void unbind(ViewHolder holder) {
        // The unbound listener, if any, runs only after the holder's own unbind work has finished.
        super.unbind(holder);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public NodeItemBuilder setNodeBean(BoosterNodeBean bean) {
        this.setNodeBean2(bean);
        return this;
    }

    @Override
    public NodeItemBuilder setSubtitle(String subtitle) {
        this.setSubtitle2(subtitle);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // After adding, addWithDebugValidation records the model's state, which the pre-bind and
        // post-bind checks compare against.
        super.addTo(controller);
        this.addWithDebugValidation(controller);
    }

    public NodeItemModel setClickListener2(Function1<? super BoosterNodeBean, Unit> onClick) {
        this.onMutation();
        super.setOnItemClick(onClick);
        return this;
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, ViewHolder holder, int position) {
        // Epoxy's validation reports an error here if any setter ran between addTo and this bind
        // at the given position.
        this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    public NodeItemModel setShowDivider3(boolean showDivider) {
        this.onMutation();
        super.setDividerVisible(showDivider);
        return this;
    }

    @Override
    public void handlePostBind(ViewHolder holder, int position) {
        // The bound listener runs before validation, so a listener that changes the model is
        // caught by the check below.
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, holder, position);
        }
        this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public NodeItemModel setBgResourceId2(int resourceId) {
        this.onMutation();
        super.setBackgroundRes(resourceId);
        return this;
    }

    public NodeItemModel setNodeBean2(BoosterNodeBean bean) {
        this.onMutation();
        // Written straight to the holder's nodeBean field, which equals, hashCode and toString
        // also read directly.
        this.nodeBean = bean;
        return this;
    }

    public NodeItemModel setSubtitle2(String subtitle) {
        this.onMutation();
        // The subtitle is stored as the holder's selected name, which equals compares through
        // getSelectedName().
        super.setSelectedName(subtitle);
        return this;
    }

    public NodeItemModel setModelId(long id) {
        super.id(id);
        return this;
    }

    public NodeItemModel setTitle3(@Nullable CharSequence title) {
        // Calls no onMutation of its own; id(CharSequence) derives the model id from the title.
        super.id(title);
        return this;
    }
}
