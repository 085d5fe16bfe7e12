/*
 * Keeps fixed tables of package names: an allow list of this app's own package variants, a log
 * package name, and store channel keys mapped to the packages of those store apps.
 */
package com.zenlelix.rocket.commonlibrary.config

object MarketConfig {
    val whitelistPackages = arrayListOf(
        "com.zenlelix.rocket",
        "com.zenlelix.rocket.io",
        "com.zenlelix.rocket.global",
        "com.zenlelix.rocket.test",
        "com.zenlelix.rocket.gp",
    )

    /**
     * The setter is private, so only code in this object can reassign it.
     */
    var logPackage = "com.zenlelix.rocket.booster.log"
        private set

    /**
     * Each channel maps to a list so that one channel can name several packages; oppo lists two,
     * and every other channel lists one.
     */
    val marketPackages = mapOf(
        "tencent" to listOf("com.tencent.android.qqdownloader"),
        "360market" to listOf("com.qihoo.appstore"),
        "baiduzhushou" to listOf("com.baidu.appsearch"),
        "xiaomishouzhu" to listOf("com.xiaomi.market"),
        "huawei" to listOf("com.huawei.appmarket"),
        "oppo" to listOf("com.oppo.market", "com.heytap.market"),
        "vivo" to listOf("com.bbk.appstore"),
        "sogoushouzhu" to listOf("com.sogou.androidtool"),
        "GooglePlay" to listOf("com.android.vending")
    )
}
