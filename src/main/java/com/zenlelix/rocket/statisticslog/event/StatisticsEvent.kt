/*
 * Defines the closed set of analytics event payloads, each a subclass of one sealed base that
 * fixes its type and id codes. Constructing any event runs the base initializers, which record
 * app, device, user and network details and the creation time next to the subclass's own data.
 * Subclasses only add fields; the rocket start and interrupt events also turn an optional enum
 * argument into its plain string. No methods are defined, so each object is a data holder whose
 * field names and values make up the record.
 */
package com.zenlelix.rocket.statisticslog.event

import androidx.annotation.Keep
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zenlelix.rocket.statisticslog.StatisticsManager

@Keep
sealed class StatisticsEvent(
    /**
     * 事件类型
     * 1:API 请求
     * 2:加速事件
     * 3:TCL 事件
     * 4:APP 事件
     */
    val eventType: String,
    /**
     * 事件序列号
     */
    val eventId: String
) {
    /**
     * The common fields below are evaluated once per instance when the event is created, so they
     * hold the state at that moment, not at any later send.
     */
    val appId = "10000"
    val appVersion = AppUtils.getAppVersionName()
    val platform = "Android"
    /**
     * Copied from StatisticsManager.channel at construction, so an event built before that value
     * changes keeps the older value.
     */
    val userId = StatisticsManager.channel
    val deviceId = DeviceUtils.getUniqueDeviceId()
    val osVersion = DeviceUtils.getSDKVersionName()
    val device = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel()
    /**
     * Stays an empty string unless init maps the current connection to one of its five labels.
     */
    var networkType = ""
    /**
     * Creation time in epoch milliseconds as a decimal string; declared var so it can be
     * reassigned after construction.
     */
    var eventTime = System.currentTimeMillis().toString()

    /**
     * Kotlin runs initializers and init blocks in declaration order, so networkType already holds
     * "" here and this block can only replace it.
     */
    init {
        val networkTypes = arrayListOf<String>()
        when (NetworkUtils.getNetworkType()) {
            NetworkUtils.NetworkType.NETWORK_5G -> {
                networkTypes.add("5G")
            }
            NetworkUtils.NetworkType.NETWORK_4G -> {
                networkTypes.add("4G")
            }
            NetworkUtils.NetworkType.NETWORK_3G -> {
                networkTypes.add("3G")
            }
            NetworkUtils.NetworkType.NETWORK_2G -> {
                networkTypes.add("2G")
            }
            NetworkUtils.NetworkType.NETWORK_WIFI -> {
                networkTypes.add("WIFI")
            }
            else -> {}
        }
        // At most one label is ever added, so a Wi-Fi connection yields the JSON array ["WIFI"]
        // rather than a bare string. Any unmapped type adds nothing, and the field keeps "".
        if (networkTypes.isNotEmpty()) {
            networkType = GsonUtils.toJson(networkTypes)
        }
    }

    /**
     * Type "1" event for one API call. Result, userTime in milliseconds and responseSize in KB are
     * all passed as strings.
     */
    @Keep
    class ApiResultEvent(
        val url: String,
        val params: String? = null,
        /**
         * 1=正常 2=Cancel 3=异常
         */
        val result: String,
        /**
         * Exception Msg
         */
        val reason: String? = null,
        /**
         * MS
         */
        val userTime: String,
        /**
         * KB
         */
        val responseSize: String
    ) : StatisticsEvent("1", "1-1")

    @Keep
    class RocketStartEvent(
        /**
         * 加速游戏包名
         */
        val gameId: String,
        /**
         * 当前tcl版本
         */
        val tclVersion: String,
        /**
         * 服务器id
         */
        val nodeId: String,
        /**
         * 加速模式  1分应用加速/2:全局加速/3:prp
         */
        val mode: String,
        /**
         * 是否成功  1:成功 2:失败
         */
        val result: String,
        /**
         * 若失败以此种类分类
         * 刷新token失败：RefreshTokenFail
         * 获取最优地址失败：GetBestNodeFail
         * 认证失败：AuthNodeFail
         * tun2socks出错：Tun2socksError
         * tcl出错：TclError
         * VPN主动挂断：VPNError
         */
        failType: FailType? = null,
        /**
         * 加速失败原因返回注明
         */
        var reason: String? = null
    ) : StatisticsEvent("2", "2-1") {
        /**
         * failType is a plain constructor parameter, not a property, so only this string form is
         * stored; it is null when the caller omits it.
         */
        val failedType = failType?.value

        /**
         * Each constant's value equals its name, and the value string is what failedType stores.
         */
        enum class FailType(val value: String) {
            RefreshTokenFail("RefreshTokenFail"),
            GetBestNodeFail("GetBestNodeFail"),
            AuthNodeFail("AuthNodeFail"),
            Tun2socksError("Tun2socksError"),
            TclError("TclError"),
            VPNError("VPNError")
        }
    }

    @Keep
    class RocketInterruptEvent(
        /**
         * 加速游戏包名
         */
        val gameId: String,
        /**
         * 当前tcl版本
         */
        val tclVersion: String,
        /**
         * 服务器id
         */
        val nodeId: String,
        /**
         * 加速模式  1分应用加速/2:全局加速/3:prp
         */
        val mode: String,
        /**
         * 断开VPN种类
         * TCL进程挂掉：TclError
         * Tun2socks进程挂掉：Tun2socksError
         * 被其他VPN挂断：OtherVPN
         */
        disconnectType: DisconnectType? = null,
        /**
         * 断开加速原因返回注明
         */
        var reason: String? = null
    ) : StatisticsEvent("2", "2-2") {
        /**
         * Same pattern as the start event: only the value string is kept, or null when
         * disconnectType is omitted.
         */
        val disconType = disconnectType?.value

        enum class DisconnectType(val value: String) {
            TclError("TclError"),
            Tun2socksError("Tun2socksError"),
            OtherVPN("OtherVPN")
        }
    }

    /**
     * Carries delay and loss as strings, together with the same game, TCL version, node and mode
     * fields as the start event.
     */
    @Keep
    class RocketQualityEvent(
        /**
         * 加速游戏包名
         */
        val gameId: String,
        /**
         * 当前tcl版本
         */
        val tclVersion: String,
        /**
         * 服务器id
         */
        val nodeId: String,
        /**
         * 加速模式  1分应用加速/2:全局加速/3:prp
         */
        val mode: String,
        /**
         * 平均延时
         */
        val nodeDelay: String,
        /**
         * 丢包率
         */
        val nodeLost: String
    ) : StatisticsEvent("2", "2-3")

    /**
     * Its model field comes from the caller and is separate from the base device field, which is
     * built from manufacturer and model.
     */
    @Keep
    class NetworkCheckEvent(
        /**
         * 加速游戏包名
         */
        val gameId: String,
        val taptapId: String,
        /**
         * CN/OS
         */
        val region: String,
        /**
         * 设备型号
         */
        val model: String,
        /**
         *  路由延时
         */
        val wifiDelay: String,
        /**
         * 移动网络延时
         */
        val mobileNetDelay: String,
        /**
         *  路由器延迟 ms
         */
        val wifiRouterDelay: String,
        /**
         * 路由器丢包率
         */
        val wifiRouterLost: String,
        /**
         * 基站延迟 ms
         */
        val mobileStationDelay: String,
        /**
         * 基站丢包率
         */
        val mobileStationLost: String,
        /**
         * 路由器信号
         */
        val wifiDbm: String,
        /**
         * 移动网络信号
         */
        val mobileNetDbm: String
    ) : StatisticsEvent("2", "2-4")

    /**
     * App interaction events of type "4" follow, with ids 4-1 to 4-11. useTime is a Long here,
     * unlike the string timings of the type "2" events.
     */
    @Keep
    class SnackBarLoginClickEvent(
        val useTime: Long
    ) : StatisticsEvent("4", "4-1")

    /**
     * Only loginSuccess and useTime are required; entry and gameId default to null.
     */
    @Keep
    class TaptapLoginEvent(
        /**
         * 当前入口页
         */
        val entry: String? = null,
        /**
         * 游戏id
         */
        val gameId: Int? = null,
        /**
         * 是否登录成功
         */
        val loginSuccess: Boolean,
        /**
         * 使用时长
         */
        val useTime: Long
    ) : StatisticsEvent("4", "4-2")

    /**
     * gameId is a Long here but an Int in TaptapLoginEvent.
     */
    @Keep
    class ClickNodeListBtnEvent(
        /**
         * 游戏id
         */
        val gameId: Long,
        val nodeId: String,
        val delay: Int
    ) : StatisticsEvent("4", "4-3")

    @Keep
    class ChangeNodeEvent(
        /**
         * 游戏id
         */
        val gameId: Long,
        val currentId: String,
        val selectId: String,
        val fastId: String
    ) : StatisticsEvent("4", "4-4")

    /**
     * This class and the next have the same fields and differ only in eventId, "4-5" against
     * "4-6".
     */
    @Keep
    class FastPingEvent(
        val nodeId: String,
        val delay: Int
    ) : StatisticsEvent("4", "4-5")

    @Keep
    class FastPingInFiveEvent(
        val nodeId: String,
        val delay: Int
    ) : StatisticsEvent("4", "4-6")

    @Keep
    class WindowLoginEvent(
        val fromPage: Int,
        val fromType: Int,
        val gameId: Long
    ) : StatisticsEvent("4", "4-7")

    /**
     * Has no fields of its own; only the base values and eventId "4-8" make up its record.
     */
    @Keep
    class HeaderLogin : StatisticsEvent("4", "4-8")

    @Keep
    class WindowLoginActionEvent(
        val fromPage: Int,
        val fromType: Int,
        val element: Int
    ) : StatisticsEvent("4", "4-9")

    @Keep
    class LoginSuccessEvent(
        val fromPage: Int,
        val fromType: Int
    ) : StatisticsEvent("4", "4-10")

    @Keep
    class MyGamesItemClickEvent(
        val element: Int,
        val state: Int
    ) : StatisticsEvent("4", "4-11")
}
