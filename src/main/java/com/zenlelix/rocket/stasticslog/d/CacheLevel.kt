/*
 * Three levels of caching, each paired with an upload level in LogPolicy.
 */
package com.zenlelix.rocket.stasticslog.d

enum class CacheLevel {
    All,
    Normal,
    None
}
