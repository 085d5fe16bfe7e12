/*
 * Named policies, each pairing one UploadLevel with one CacheLevel passed to its constructor.
 */
package com.zenlelix.rocket.stasticslog.d

enum class LogPolicy(uploadLevel: UploadLevel, cacheLevel: CacheLevel) {
    Default(UploadLevel.Normal, CacheLevel.Normal),
    OnlyUpload(UploadLevel.None, CacheLevel.All),
    OnlyCache(UploadLevel.All, CacheLevel.None),
    None(UploadLevel.None, CacheLevel.None),

}
