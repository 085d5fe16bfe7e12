/*
 * Declares the chainable setters DiscoverySearchHistoryModel implements for its tags, callbacks
 * and flag; each returns a builder, and the model's setText sets the model ID, not shown text.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components;

import androidx.annotation.Nullable;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface DiscoverySearchHistoryBuilder {
    DiscoverySearchHistoryBuilder setHasNewGame(boolean hasNewGame);

    DiscoverySearchHistoryBuilder setOnClearListener(Function0<Unit> function0);

    DiscoverySearchHistoryBuilder setOnTagClick(Function1<? super String, Unit> function1);

    DiscoverySearchHistoryBuilder setTags(List<String> list);

    DiscoverySearchHistoryBuilder setText(@Nullable CharSequence charSequence);
}
