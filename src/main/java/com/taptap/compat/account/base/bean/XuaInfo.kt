/*
 * Plain value holder for client details such as package, locale, channel, user and visitor ids,
 * network, screen resolution and OS version. version defaults to 1, and every other field is
 * nullable with a null default.
 */
package com.taptap.compat.account.base.bean

data class XuaInfo(
    val version: Int = 1,
    val packageName: String? = null,
    val versionCode: String? = null,
    val locale: String? = null,
    val language: String? = null,
    val channel: String? = null,
    val userId: String? = null,
    val visitorId: String? = null,
    val network: String? = null,
    val screenResolution: String? = null,
    val debugFlag: String? = null,
    val emulatorFlag: String? = null,
    val osVersion: String? = null
) {
    /**
     * Prints every field under a short label. For example, an all-default instance starts
     * "XUA(v=1, pn=null, versionCode=null" and shows null for each unset field.
     */
    override fun toString(): String {
        return "XUA(v=$version, pn=$packageName, versionCode=$versionCode, loc=$locale, lang=$language, " +
                "channel=$channel, uId=$userId, vId=$visitorId, nt=$network, sr=$screenResolution, deb=$debugFlag, dem=$emulatorFlag, osv=$osVersion)"
    }
}
