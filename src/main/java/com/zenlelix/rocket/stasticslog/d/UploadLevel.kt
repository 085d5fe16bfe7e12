/*
 * Three levels of uploading, each paired with a cache level in LogPolicy.
 */
package com.zenlelix.rocket.stasticslog.d

enum class UploadLevel {
    All,
    Normal,
    None
}
