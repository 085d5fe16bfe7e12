/*
 * Sets up the account session once per process: it fills an AccountConfig from build, channel,
 * language and host settings, then registers a handler that the account session calls back for
 * page openings, analytics and device identifiers. Page openings go through handleLogin, which
 * picks the landscape mode to request from the top activity's locked orientation. Identifier
 * requests read OaidHelper.oaid, which stays null until that helper's callback has stored a value.
 * The uuid field caches a device id kept in MMKV, and lifecycleCallback reapplies the app language
 * on configuration changes.
 */
package com.zenlelix.rocket.user.account

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import com.taptap.compat.account.base.AccountConfig
import com.taptap.compat.account.base.action.AccountAction
import com.taptap.compat.account.base.action.ActionHandler
import com.taptap.compat.account.base.action.ActionResult
import com.taptap.compat.account.base.action.EventType
import com.taptap.compat.account.base.device.IdentifierType
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.theme.ThemeMode
import com.taptap.compat.account.base.utils.lifecycle.ActivityLifecycleTracker
import com.taptap.compat.account.base.utils.lifecycle.LifecycleCallback
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.base.LocaleManager
import com.zenlelix.rocket.commonlibrary.booster.ChannelUtils
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import com.zenlelix.rocket.commonlibrary.router.AnalyticsActions
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import org.json.JSONObject
import xmx.tap.http.NativeHttp
import java.util.UUID

object AccountSdkInitializer {
  /**
   * Set on the first call, so later init calls return early and keep the first call's
   * configuration.
   */
  private var initialized = false

  @JvmStatic
  fun init(context: Context) {
    if (initialized) {
      return
    }
    initialized = true

    val config = AccountConfig(context)
    config.gson = GsonProvider.getGson()
    config.host = UrlConfig.getHost()
    config.webHost = UrlConfig.getWebHost()
    config.themeMode = ThemeMode.Night

    // Each build-config read is null-safe, so a missing build config leaves the client id, secret
    // and pn null.
    config.clientId = AppActions.getBuildConfig()?.clientId
    config.clientSecret = AppActions.getBuildConfig()?.clientSecret
    config.pn = AppActions.getBuildConfig()?.pn

    config.isIo = SystemUtils.isIoChannel()
    config.language = LanguageManager.getTaiwanLanguageTag()

    config.channel = ChannelUtils.getChannel(context)

    // Read once here; getUuid may write a newly generated id to MMKV as a side effect.
    config.uuid = getUuid()
    config.serviceHost = UrlConfig.getServiceHost()
    config.accountHost = UrlConfig.getAccountHost()
    config.oauthHost = UrlConfig.getOauthHost()
    config.passportHost = UrlConfig.getPassportHost()

    // Only Identifier actions produce a value; every other action is handled for its side effects
    // and answered with ActionResult(null).
    config.actionHandler = object : ActionHandler {
      override fun handle(action: AccountAction): ActionResult {
        when (action) {
          is AccountAction.OpenPage -> {
            handleLogin(context, action)
          }
          is AccountAction.PageView -> {
            // Silent page views are not reported; others carry the current activity's previous
            // screen URL as preRoutePath.
            if (!action.silent) {
              AnalyticsActions.sendPageView(context, action.path, preRoutePath = ActivityLifecycleTracker.currentActivity()?.getPreScreenUrl())
            }
          }
          is AccountAction.Event -> {
            when (action.type) {
              EventType.Third -> {
                val eventName = action.name
                val params = JSONObject()
                // Here no failure handling wraps the copy, so an exception from put propagates out
                // of handle.
                action.params?.forEach { (t, u) ->
                  params.put(t, u)
                }
                AnalyticsActions.sendEvent(context, eventName, params)
              }
              EventType.Tap -> {
                action.params?.let { map ->
                  val params = JSONObject()
                  // A failing put stops the copy, but the entries copied so far are still sent.
                  runCatching {
                    map.forEach { (t, u) ->
                      params.put(t, u)
                    }
                  }
                  AnalyticsActions.sendUserEvent(context, params)
                }
              }
              else -> {
              }
            }
          }
          is AccountAction.Identifier -> {
            when (action.type) {
              IdentifierType.XSMFP -> {
                return ActionResult(null)
              }
              IdentifierType.OAID -> {
                return ActionResult(OaidHelper.oaid)
              }
              IdentifierType.SIGN -> {
                // The secret call runs before the sign call; the first two action args are cast to
                // Context? and ByteArray? and passed straight to getSign.
                NativeHttp.getNaverSecret(context)
                val appId = action.args?.get(0) as Context?
                val payLoad = action.args?.get(1) as ByteArray?
                return ActionResult(NativeHttp.getSign(appId, payLoad))
              }
              else -> {
                return ActionResult(null)
              }
            }
          }
        }
        return ActionResult(null)
      }
    }

    // Though declared below, lifecycleCallback is created when the object is constructed, which
    // happens before init can run, so it is never null here.
    config.lifecycle = lifecycleCallback

    // Hands over the filled config; any field not set above keeps the AccountConfig default.
    AccountSession.getInstance().init(config)
  }

  private fun handleLogin(context: Context, loginAction: AccountAction.OpenPage) {
    val topActivity = ActivityLifecycleTracker.currentActivity()
    // With no tracked activity the page is opened from the context given to init, and the
    // landscape flag is ignored.
    if (topActivity == null) {
      UserRouter.openWebPage(context, loginAction.url ?: "")
      return
    }
    // Only the exact string "true" counts; any other value or a missing key opens the page with no
    // orientation argument.
    if (loginAction.params?.get("landscape") == "true") {
      checkOrientation(topActivity) {
        // For example, an activity locked to reverse landscape gets "reverseLandscape"; a portrait
        // or unlocked one gets "landscape".
        val param = if (it) "reverseLandscape" else "landscape"
        UserRouter.openWebPage(topActivity, loginAction.url ?: "", param)
      }
    } else {
      UserRouter.openWebPage(topActivity, loginAction.url ?: "")
    }
  }

  // Reports true only when the activity is locked to reverse landscape.
  private fun checkOrientation(activity: Activity, callback: (Boolean) -> Unit) {
    if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      callback(false)
      return
    }
    if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
      callback(true)
      return
    }
    callback(false)
  }

  private val lifecycleCallback = object : LifecycleCallback() {
    // Rebuilds a LocaleManager on each change and reapplies the language to the activity, so its
    // locale follows the app's chosen language.
    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
      super.onConfigurationChanged(activity, newConfig)
      val manager = LocaleManager().apply {
        wrapContext(activity)
      }
      manager.updateLanguage(activity)
    }
  }

  private var uuid: String? = null
  /**
   * Returns the in-memory value when set; otherwise it reads MMKV, and an empty stored value or
   * one equal to the rejected constant is replaced by a random UUID string that is saved back.
   */
  private fun getUuid():String? {
    val cache = uuid
    if (cache != null) {
      return cache
    }
    var new = MmkvStore.defaultMmkv.getString("uuid", null)
    if (TextUtils.isEmpty(new) || new == "000000000000000") {
      new = UUID.randomUUID().toString()
      MmkvStore.defaultMmkv.putString("uuid", new)
      uuid = new
    }
    return new
  }
}
