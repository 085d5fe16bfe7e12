/*
 * Defines the statistics events, each of which fills its common fields when it is created. The
 * abstract base has a private constructor, so only the classes nested here can extend it. Each
 * subclass passes a fixed eventType and eventId pair to the base. At construction the base
 * captures app, user and device details and the creation time, and its init block turns the
 * current network type into a label. Events that carry a failure or disconnect reason take an enum
 * but store only its string value.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.event

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.statisticslog.BoosterStatisticsCenter
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils

abstract class StatisticsEvent private constructor(

    val eventType: String,
    val eventId: String,

) {

    val appId: String = "10000"
    /**
     * These fields are read once per event at construction, so an event keeps the appVersion and
     * userId that were current when it was created. appVersion is null when BriroRex.config is
     * null.
     */
    val appVersion: String? = BriroRex.config?.appVersion
    val platform: String = "Android"
    val userId: String? = BoosterStatisticsCenter.userId
    val deviceId: String? = BoosterUtils.getAndroidID()
    val osVersion: String? = BoosterUtils.getSDKVersionName()
    val device: String = "${BoosterUtils.getManufacturer()} ${BoosterUtils.getModel()}"
    /**
     * Stays an empty string unless the init block matches one of the five network cases.
     */
    var networkType: String = ""
    /**
     * Creation time in epoch milliseconds, stored as a decimal string. It is a var, so it can be
     * reassigned after creation.
     */
    var eventTime: String = System.currentTimeMillis().toString()


    init {

        // The label is wrapped in a list and serialized, so for Wi-Fi networkType becomes the JSON
        // array ["WIFI"] rather than the bare label.
        var networkList: MutableList<String> = mutableListOf()
        // Any type other than WIFI, 5G, 4G, 3G or 2G falls into the empty else branch and adds
        // nothing.
        when (NetworkUtils.getNetworkType()) {
            NetworkUtils.NetworkType.NETWORK_WIFI -> {
                networkList.add("WIFI")
            }
            NetworkUtils.NetworkType.NETWORK_5G -> {
                networkList.add("5G")
            }
            NetworkUtils.NetworkType.NETWORK_4G -> {
                networkList.add("4G")
            }
            NetworkUtils.NetworkType.NETWORK_3G -> {
                networkList.add("3G")
            }
            NetworkUtils.NetworkType.NETWORK_2G -> {
                networkList.add("2G")
            }
            else -> {}
        }
        if (networkList.isNotEmpty()) {
            this.networkType = GsonUtils.toJson(networkList)
        }
    }

    /**
     * 请求回调事件上报
     */
    class ApiResultEvent(
        val url: String,
        val params: String? = null,
        val result: String,
        val reason: String? = null,
        val userTime: String,
        val responseSize: String,
    ) : StatisticsEvent(
        eventType = "1",
        eventId = "1-1"
    )

    /**
     * 启动Tcl事件上报
     */
    class RocketStartEvent(

        val gameId: String,
        val tclVersion: String,
        val nodeId: String,
        val mode: String,
        val result: String,
        failedType: RocketStartEventFailedType? = null,
        var reason: String? = null,

        ) : StatisticsEvent(
        eventType = "2",
        eventId = "2-1"
    ) {

        /**
         * Holds the enum's string value rather than the enum itself. It is null when failedType is
         * omitted.
         */
        val failedType: String?

        init {
            this.failedType = failedType?.value
        }

        /**
         * Each constant's value equals its name, so the stored failedType string is the constant's
         * name.
         */
        enum class RocketStartEventFailedType(val value: String) {

            RefreshTokenFail("RefreshTokenFail"),
            GetBestNodeFail("GetBestNodeFail"),
            AuthNodeFail("AuthNodeFail"),
            TclError("TclError"),
            VPNError("VPNError"),

        }

    }

    /**
     * 中断Tcl事件上报
     */
    class RocketInterruptEvent(

        val gameId: String,
        val tclVersion: String,
        val nodeId: String,
        val mode: String,
        disconType: RocketInterruptEventDisconType? = null,
        var reason: String? = null,

        ) : StatisticsEvent(
        eventType = "2",
        eventId = "2-2"
    ) {

        /**
         * Holds the enum's string value, or null when no disconType is passed.
         */
        val disconType: String?

        init {
            this.disconType = disconType?.value
        }

        enum class RocketInterruptEventDisconType(val value: String) {

            TclError("TclError"),
            OtherVPN("OtherVPN"),

        }

    }

    /**
     * Carries the same identifying fields as the start and interrupt events, plus node delay and
     * node loss as strings. Its eventId is 2-3, and it shares eventType 2 with those two events.
     */
    class RocketQualityEvent(

        val gameId: String,
        val tclVersion: String,
        val nodeId: String,
        val mode: String,
        val nodeDelay: String,
        val nodeLost: String,

        ) : StatisticsEvent(
        eventType = "2",
        eventId = "2-3"
    ) {

    }

}
