/*
 * Describes a downloadable file by name, URL, version and MD5 value.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterAclBean(
    var name: String? = null,
    var downloadURL: String? = null,
    var version: String? = null,
    var fileMD5: String? = null
)
