package com.zenlelix.rocket.user.account

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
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
  private var initialized = false

  @JvmStatic
  fun init(context: Context) {
    // Later calls are ignored. The flag is set before configuring, so a failure partway through is
    // not retried.
    if (initialized) {
      return
    }
    initialized = true

    val config = com.taptap.compat.account.base.c.a(context)
    config.a(GsonProvider.getGson())
    config.e(UrlConfig.getHost())
    config.f(UrlConfig.getWebHost())
    config.a(com.taptap.compat.account.base.h.a.Night)

    // A missing build config passes null for client id, secret and pn.
    config.c(AppActions.getAppBuildConfig()?.clientId)
    config.d(AppActions.getAppBuildConfig()?.clientSecret)
    config.g(AppActions.getAppBuildConfig()?.pn)

    config.b(SystemUtils.isIoChannel())
    config.a(LanguageManager.getTaiwanLanguageTag())

    config.b(ChannelUtils.getChannel(context))

    config.l(getUuid())
    config.j(UrlConfig.getServiceHost())
    config.k(UrlConfig.getAccountHost())
    config.i(UrlConfig.getOauthHost())
    config.h(UrlConfig.getPassportHost())

    config.a(false)
    config.c(true)

    config.a(object : com.taptap.compat.account.base.e.c.a {
      // Only the data requests in the last branch can return a value; every other action returns
      // an empty result.
      override fun a(action: com.taptap.compat.account.base.e.c.b): com.taptap.compat.account.base.e.c.c {
        when (action) {
          is com.taptap.compat.account.base.e.c.b.a -> {
            handleLogin(context, action)
          }
          is com.taptap.compat.account.base.e.c.b.d -> {
            // Page views are sent only when a() is false.
            if (!action.a()) {
              AnalyticsActions.sendPageView(context, action.b(), preScreenUrl = com.taptap.compat.account.base.utils.lifecycle.b.a.a()?.getPreScreenUrl())
            }
          }
          is com.taptap.compat.account.base.e.c.b.c -> {
            when (action.c()) {
              com.taptap.compat.account.base.e.c.d.Third -> {
                val eventName = action.a()
                val params = JSONObject()
                // Third events are sent even with no params, as an empty JSONObject.
                action.b()?.forEach { (t, u) ->
                  params.put(t, u)
                }
                AnalyticsActions.sendEvent(context, eventName, params)
              }
              com.taptap.compat.account.base.e.c.d.Tap -> {
                action.b()?.let { map ->
                  val params = JSONObject()
                  // A put that throws stops copying, but the params collected so far are still
                  // sent.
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
          is com.taptap.compat.account.base.e.c.b.b_2 -> {
          }
          is com.taptap.compat.account.base.e.c.b.e -> {
            when (action.b()) {
              com.taptap.compat.account.base.e.c.e.XSMFP -> {
                return com.taptap.compat.account.base.e.c.c(null)
              }
              com.taptap.compat.account.base.e.c.e.OAID -> {
                return com.taptap.compat.account.base.e.c.c(OaidHelper.oaid)
              }
              com.taptap.compat.account.base.e.c.e.SIGN -> {
                NativeHttp.getNaverSecret(context)
                // The argument list needs at least two entries, a Context at index 0 and a
                // ByteArray at index 1; a shorter list or other types throw here.
                val appId = action.a()?.get(0) as Context?
                val payLoad = action.a()?.get(1) as ByteArray?
                return com.taptap.compat.account.base.e.c.c(NativeHttp.getSign(appId, payLoad))
              }
              else -> {
                return com.taptap.compat.account.base.e.c.c(null)
              }
            }
          }
        }
        return com.taptap.compat.account.base.e.c.c(null)
      }
    })

    config.a(lifecycleCallback)

    com.taptap.compat.account.base.a.k.a().a(config)
  }

  private fun handleLogin(context: Context, loginAction: com.taptap.compat.account.base.e.c.b.a) {
    val topActivity = com.taptap.compat.account.base.utils.lifecycle.b.a.a()
    // With no tracked top activity the page opens from the given context and the landscape hint is
    // ignored.
    if (topActivity == null) {
      // A null url is opened as an empty string.
      UserRouter.openWebPage(context, loginAction.b() ?: "")
      return
    }
    // Only the string "true" for "landscape" asks for a landscape page.
    if (loginAction.a()?.get("landscape") == "true") {
      checkOrientation(topActivity) {
        val param = if (it) "landscape" else "reverseLandscape"
        UserRouter.openWebPage(topActivity, loginAction.b() ?: "", param)
      }
    } else {
      UserRouter.openWebPage(topActivity, loginAction.b() ?: "")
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
    // Any other requested orientation, such as unspecified or sensor, reports false, so the page
    // opens as "landscape".
    callback(false)
  }

  /**
   * Passes the activity through LocaleManager again after each configuration change. Built when
   * the object is created, so it exists before init() reads it.
   */
  private val lifecycleCallback = object : com.taptap.compat.account.base.utils.lifecycle.c() {
    override fun a(activity: Activity, newConfig: Configuration) {
      super.a(activity, newConfig)
      val manager = LocaleManager().apply {
        wrapContext(activity)
      }
      manager.update(activity)
    }
  }

  private var uuid: String? = null
  private fun getUuid():String? {
    // Only a newly generated UUID is kept in memory; a stored one is read from MMKV on every call.
    val cache = uuid
    if (cache != null) {
      return cache
    }
    var new = MmkvStore.defaultMmkv.getString("uuid")
    // An empty or all-zero stored value is replaced by a random UUID, persisted for later
    // launches.
    if (TextUtils.isEmpty(new) || new == "000000000000000") {
      new = UUID.randomUUID().toString()
      MmkvStore.defaultMmkv.putString("uuid", new)
      uuid = new
    }
    return new
  }
}
