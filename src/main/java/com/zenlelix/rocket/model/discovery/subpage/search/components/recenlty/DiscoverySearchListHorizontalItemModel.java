/*
 * Describes a list row that holds a title, a list of AppInfo entries and an item-click callback
 * taking a GameBean, and adds list-controller bookkeeping on top of its parent class. The builder
 * methods delegate to set-prefixed methods. setGameList and setOnItemClick call onMutation before
 * changing a field, while the title goes to the parent's CharSequence id overload. After addTo
 * registers the model with a controller, handlePreBind and handlePostBind compare the state
 * against what was recorded when it was added. Equality and hashing cover the game list, the
 * callback, ten layout values and whether each listener is set.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components.recenlty;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo;
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * DiscoverySearchListHorizontalItem_
 */
public class DiscoverySearchListHorizontalItemModel extends DiscoverySearchListHorizontalItem implements com.airbnb.epoxy.GeneratedModel<com.zenlelix.rocket.base.epoxy.holder.ViewHolder>, DiscoverySearchListHorizontalItemBuilder {

    /**
     * All four listener slots start null. The bound listener fires in handlePostBind and the
     * unbound one in unbind, and equality uses only their presence.
     */
    private com.airbnb.epoxy.OnModelBoundListener<DiscoverySearchListHorizontalItemModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onBoundListener_epoxyGeneratedModel;
    private com.airbnb.epoxy.OnModelUnboundListener<DiscoverySearchListHorizontalItemModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onUnboundListener_epoxyGeneratedModel;
    private com.airbnb.epoxy.OnModelVisibilityStateChangedListener<DiscoverySearchListHorizontalItemModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onVisibilityStateChangedListener_epoxyGeneratedModel;
    private com.airbnb.epoxy.OnModelVisibilityChangedListener<DiscoverySearchListHorizontalItemModel, com.zenlelix.rocket.base.epoxy.holder.ViewHolder> onVisibilityChangedListener_epoxyGeneratedModel;


    @Override
    public DiscoverySearchListHorizontalItemModel gameList(List gameList) {
        setGameList(gameList);
        return this;
    }

    @Override
    public void unbind(com.zenlelix.rocket.base.epoxy.holder.ViewHolder holder) {
        // The parent's unbind finishes before the listener sees the holder.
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
        if (!(o instanceof DiscoverySearchListHorizontalItemModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        DiscoverySearchListHorizontalItemModel that = (DiscoverySearchListHorizontalItemModel) o;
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
        // The stored list is compared with its equals. Under the List contract, that means the
        // same elements in the same order.
        if (gamelist != null ? !gamelist.equals(that.gamelist) : that.gamelist != null) {
            return false;
        }
        // The callback is compared with its own equals. For a class that does not override equals,
        // that is identity, so passing a new lambda on each build makes the models differ.
        if (getItemClickCallback() != null ? !getItemClickCallback().equals(that.getItemClickCallback()) : that.getItemClickCallback() != null) {
            return false;
        }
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
        result = 31 * result + (gamelist != null ? gamelist.hashCode() : 0);
        result = 31 * result + (getItemClickCallback() != null ? getItemClickCallback().hashCode() : 0);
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
        return "DiscoverySearchListHorizontalItem_{" +
                "gamelist=" + gamelist +
                ", topMarginDp=" + getTopMargin() +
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
    protected com.zenlelix.rocket.base.epoxy.holder.ViewHolder createNewHolder(android.view.ViewParent parent) {
        return new com.zenlelix.rocket.base.epoxy.holder.ViewHolder();
    }

    @Override
    public EpoxyModel id(long id) {
        setId(id);
        return this;
    }

    @Override
    public DiscoverySearchListHorizontalItemModel title(@Nullable CharSequence title) {
        setTitle(title);
        return this;
    }

    @Override
    public DiscoverySearchListHorizontalItemModel onItemClick(Function1<? super GameBean, Unit> onItemClick) {
        setOnItemClick(onItemClick);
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

    public DiscoverySearchListHorizontalItemModel setGameList(List<AppInfo> gameList) {
        // onMutation runs before the assignment, so a change made after the model was added can be
        // rejected before the field is touched. The caller's list reference is stored as is, so
        // later edits to that list also change what equals, hashCode and the bind checks see.
        onMutation();
        this.gamelist = gameList;
        return this;
    }

    public DiscoverySearchListHorizontalItemModel setOnItemClick(Function1<? super GameBean, Unit> onItemClick) {
        // Same order as setGameList: onMutation first, then the parent's setter stores the
        // callback that equals and hashCode later read.
        onMutation();
        super.setItemClickCallback(onItemClick);
        return this;
    }

    public DiscoverySearchListHorizontalItemModel setId(long id) {
        // Calls the parent's id directly, so the id override above does not loop back here.
        super.id(id);
        return this;
    }

    public DiscoverySearchListHorizontalItemModel setTitle(@Nullable CharSequence title) {
        // Unlike the other two set-prefixed setters, this one does not call onMutation itself. It
        // hands the text to the parent's CharSequence id overload, so the model's id is derived
        // from the text.
        super.id(title);
        return this;
    }

}
