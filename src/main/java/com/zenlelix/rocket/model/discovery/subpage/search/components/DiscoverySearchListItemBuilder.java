/*
 * Declares the chainable setters DiscoverySearchListItemModel implements for a game entry, its
 * click callback, its list position and last-item flag; the implementation's setText assigns the
 * model ID from the text.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components;

import androidx.annotation.Nullable;

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo;
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface DiscoverySearchListItemBuilder {
    DiscoverySearchListItemBuilder setGame(AppInfo appInfo);

    DiscoverySearchListItemBuilder setLastItem(boolean lastItem);

    DiscoverySearchListItemBuilder setOnGameClick(Function1<? super GameBean, Unit> function1);

    DiscoverySearchListItemBuilder setPosition(int position);

    DiscoverySearchListItemBuilder setText(@Nullable CharSequence charSequence);
}
