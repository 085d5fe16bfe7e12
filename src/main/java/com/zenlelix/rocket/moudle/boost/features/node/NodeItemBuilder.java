/*
 * Declares chained setters that configure one node row model. Each returns the builder so calls
 * can be strung together, and the click callback receives the row's node bean.
 */
package com.zenlelix.rocket.moudle.boost.features.node;

import androidx.annotation.Nullable;

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface NodeItemBuilder {
    NodeItemBuilder setNodeBean(BoosterNodeBean nodeBean);

    NodeItemBuilder setTitle(@Nullable CharSequence title);

    NodeItemBuilder setSubtitle(String subtitle);

    NodeItemBuilder setEnabled(boolean enabled);

    NodeItemBuilder setBgResourceId(int resourceId);

    NodeItemBuilder setClickListener(Function1<? super BoosterNodeBean, Unit> onClick);

    NodeItemBuilder setShowDivider(boolean showDivider);
}
