/*
 * Declares the chainable setText that DiscoverySearchEmptyViewModel implements for Epoxy.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components;

import androidx.annotation.Nullable;

public interface DiscoverySearchEmptyViewBuilder {
    DiscoverySearchEmptyViewBuilder setText(@Nullable CharSequence charSequence);
}
