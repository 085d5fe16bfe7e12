/*
 * Mutable start data: a config string, two ACL entries, DNS and package lists. Every field
 * defaults to null, so callers check each one.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterStartBean(
    var boosterConfig: String? = null,
    var aclFile: BoosterAclBean? = null,
    var defaultAclFile: BoosterAclBean? = null,
    var dnsList: List<String>? = null,
    var packageList: List<String>? = null
)
