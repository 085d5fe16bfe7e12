/*
 * Chained setters for a node section model: its title and an integer tips value.
 */
package com.zenlelix.rocket.moudle.boost.features.node;

import androidx.annotation.Nullable;

public interface NodeOtherSectionBuilder {
    NodeOtherSectionBuilder setTitle(@Nullable CharSequence tips);

    NodeOtherSectionBuilder setSectionTips(int tips);
}
