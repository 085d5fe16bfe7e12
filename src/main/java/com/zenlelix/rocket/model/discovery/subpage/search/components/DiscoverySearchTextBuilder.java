/*
 * Declares one chainable setText that returns the builder for further calls.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components;

import androidx.annotation.Nullable;

public interface DiscoverySearchTextBuilder {
    DiscoverySearchTextBuilder setText(@Nullable CharSequence charSequence);
}
