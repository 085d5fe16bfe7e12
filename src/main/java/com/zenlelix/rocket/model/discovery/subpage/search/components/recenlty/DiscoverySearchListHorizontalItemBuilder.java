/*
 * Declares three chained setters for a list row: a title, a list of AppInfo entries, and a
 * callback that receives a GameBean. Each returns the builder so calls can be chained.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components.recenlty;

import androidx.annotation.Nullable;

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo;
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public interface DiscoverySearchListHorizontalItemBuilder {

    DiscoverySearchListHorizontalItemBuilder title(@Nullable CharSequence text);

    DiscoverySearchListHorizontalItemBuilder gameList(List<AppInfo> gameList);

    DiscoverySearchListHorizontalItemBuilder onItemClick(Function1<? super GameBean, Unit> onItemClick);

}
