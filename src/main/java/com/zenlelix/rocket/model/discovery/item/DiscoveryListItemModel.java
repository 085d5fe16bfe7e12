package com.zenlelix.rocket.model.discovery.item;

import com.zenlelix.rocket.base.epoxy.holder.ViewHolder;
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo;

import java.util.Objects;

/**
 * The Epoxy model of one row of a region's list, with the setters its controller calls. Equality
 * covers the game, its order and the last-row flag, so a changed row is bound again.
 */
public class DiscoveryListItemModel extends DiscoveryListItem {

    @Override
    protected ViewHolder createNewHolder(android.view.ViewParent parent) {
        return new ViewHolder();
    }

    public DiscoveryListItemModel game(AppInfo game) {
        onMutation();
        setGame(game);
        return this;
    }

    public DiscoveryListItemModel order(int order) {
        onMutation();
        setOrder(order);
        return this;
    }

    /** The last row hides its divider. */
    public DiscoveryListItemModel lastItem(boolean lastItem) {
        onMutation();
        setShowDivider(lastItem);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DiscoveryListItemModel) || !super.equals(obj)) {
            return false;
        }
        DiscoveryListItemModel other = (DiscoveryListItemModel) obj;
        return getOrder() == other.getOrder() && getShowDivider() == other.getShowDivider() && Objects.equals(game, other.game);
    }

    @Override
    public int hashCode() {
        return ((super.hashCode() * 31 + Objects.hashCode(game)) * 31 + getOrder()) * 31 + (getShowDivider() ? 1 : 0);
    }
}
