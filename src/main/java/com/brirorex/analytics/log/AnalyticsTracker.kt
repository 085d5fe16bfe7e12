/*
 * Sends behaviour logs through Tracker and supplies request properties to LogConfig. init has to
 * run first: it starts Tracker with the endpoint and key settings from the build config and
 * installs a ContextPropertyProvider as the shared LogConfig.propertyProvider. logAction reads
 * that provider to add an X-UA entry, copies the action's params into a JSONObject and logs it
 * under "logs". logClientUser forwards a ready JSONObject under "client_user_logs".
 */
package com.brirorex.analytics.log

import android.content.Context
import com.brirorex.analytics.log2.Tracker
import com.brirorex.analytics.log.config.LogConfig
import com.brirorex.analytics.log.config.LogConfig.PropertyProvider
import com.taptap.compat.account.base.display.AccountCookieUtils
import com.taptap.compat.account.base.display.DeviceIds
import com.taptap.compat.account.base.extension.toHttpString
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.utils.TimeUtils
import com.taptap.compat.account.tap.net.auth.token.TokenManager
import com.zenlelix.rocket.commonlibrary.bean.log.LogAction
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * 行为分析工具类
 */
object AnalyticsTracker {
    fun init(context: Context) {
        Tracker.init(
            context,
            AppActions.getBuildConfig()?.aliLogEndPoint,
            AppActions.getBuildConfig()?.aliLogKeyId,
            AppActions.getBuildConfig()?.aliLogKeySecret
        )
        LogConfig.propertyProvider = ContextPropertyProvider(context)
    }

    class ContextPropertyProvider(private val context: Context) : PropertyProvider {
        // 根据属性名称获取属性值
        override fun getProperty(propertyName: String): String? {
            // Names are matched after lowercasing, so "UID" and "uid" give the same value.
            when (propertyName.lowercase(Locale.getDefault())) {
                "xdt" -> return TokenManager.getInstance().getToken()
                "xut" -> return AccountSession.getInstance().getLoginInfo().value?.takeIf { item -> (item.defaultToken != item.token) }?.token
                "ip" -> return BriroRexState.boostEvent.value?.ipAddress
                "did" -> return AccountSession.getInstance().getAccountInfo()?.uuid
                "xua" -> return AccountCookieUtils.getUserAgent(context).toHttpString()
                "oaid" -> return UserRouter.getOaid(context)
                "time" -> return TimeUtils.currentTime().toString()
                "aid" -> return DeviceIds.getAid()
                "uid" -> AccountSession.getInstance().getUserId().takeIf { item -> (item != -1L) }?.let { item -> return item.toString() }
            }
            // Reached for any unknown name, and for "uid" when getUserId() returns -1. "xut" also
            // gives null when the login token equals its default token.
            return null
        }
    }

    /**
     * 记录行为
     */
    fun logAction(action: LogAction?) {
        if (action == null) {
            return
        }
        // Nothing is logged unless the action has a uri and a non-empty params map; the uri value
        // itself is not used.
        action.uri?.let { _ ->
            action.params?.takeIf { item -> (item.isNotEmpty()) }?.let { params ->
                LogConfig.propertyProvider?.getProperty("xua")?.let {
                    // Writes into the action's own params map, so the caller sees the added X-UA
                    // entry afterwards. This is skipped when init has not installed a provider.
                    params["X-UA"] = it
                }
                val logs = JSONObject()
                params.entries.forEach {
                    // A failing entry is printed and skipped; the remaining entries are still
                    // added and the object is still logged.
                    try {
                        logs.put(it.key, it.value)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }
                }
                Tracker.log(AppActions.getBuildConfig()?.aliLogProject, "logs", "", logs)
            }
        }
    }

    /**
     * 发送客户端用户行为数据
     *
     * @param logs 参数
     */
    fun logClientUser(logs: JSONObject) {
        Tracker.log(AppActions.getBuildConfig()?.aliLogProject, "client_user_logs", "", logs)
    }
}
