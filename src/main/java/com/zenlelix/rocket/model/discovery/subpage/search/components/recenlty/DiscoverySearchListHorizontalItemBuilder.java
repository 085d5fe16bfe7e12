package com.zenlelix.rocket.model.discovery.subpage.search.components.recenlty;

import androidx.annotation.Nullable;

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo;
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean;

import java.util.List;

import n.f0.c.l_2;
import n.x;

/**
 * A chainable setter contract. Each call returns the builder so the title, list and click handler
 * can be set in one expression.
 */
public interface DiscoverySearchListHorizontalItemBuilder {

    DiscoverySearchListHorizontalItemBuilder title(@Nullable CharSequence text);

    DiscoverySearchListHorizontalItemBuilder gameList(List<AppInfo> gameList);

    DiscoverySearchListHorizontalItemBuilder onItemClick(l_2<? super GameBean, x> onItemClick);

}
