/*
 * Publishes the set of social login providers to the account session. Provider names come from the
 * remote socials config, or from a channel-based default list when none has arrived, and are
 * filtered through a fixed channel-based whitelist. init publishes the defaults first, then
 * republishes on every RemoteConfig emitted by BriroRexState.boostEvent. Each publish posts a
 * fresh map of name to provider to the session's login-provider LiveData.
 */
package com.zenlelix.rocket.user.account

import android.content.Context
import androidx.lifecycle.Observer
import com.taptap.compat.account.base.bean.SocialConfig
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.social.ActivityResultListener
import com.taptap.compat.third_part.google.GoogleAuthProvider
import com.taptap.compat.third_part.line.LineAuthProvider
import com.taptap.compat.third_part.qq.QqLoginProvider
import com.taptap.compat.third_part.wechat.WechatLoginProvider
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState

object ThirdPartyLoginManager {

  fun init(context: Context) {
    publishProviders(context, null)
    // observeForever must run on the main thread and is never removed; each init call adds another
    // observer.
    BriroRexState.boostEvent.observeForever(LoginStateObserver(context))
  }

  /**
   * IO channel builds allow only google and line; other builds allow weixin, qq and google.
   */
  private val providers: List<String>

  init {
    providers = if (SystemUtils.isIoChannel()) {
      listOf("google", "line")
    } else {
      listOf("weixin", "qq", "google")
    }
  }

  private fun publishProviders(context: Context, socialsConfig: List<SocialConfig>?) {
    // Keeps config order; a duplicate name replaces the earlier provider but keeps its first
    // position.
    val listeners = LinkedHashMap<String, ActivityResultListener>()
    val accounts = socialsConfig.orDefault()
    // Names outside the whitelist are dropped, for example an IO-channel config of [weixin,
    // google] yields only google.
    accounts.filter {
      providers.contains(it.name)
    }.forEach {
      when (it.name) {
        "weixin" -> {
          val provider = WechatLoginProvider("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", "")
          provider.setSocial(it)
          listeners["weixin"] = provider
        }
        "qq" -> {
          val provider = QqLoginProvider("YOUR_QQ_APP_ID")
          provider.setSocial(it)
          listeners["qq"] = provider
        }
        "google" -> {
          val provider = GoogleAuthProvider("YOUR_GOOGLE_CLIENT_ID")
          provider.setSocial(it)
          listeners["google"] = provider
        }
        "line" -> {
          val provider = LineAuthProvider("YOUR_LINE_CHANNEL_ID")
          provider.setSocial(it)
          listeners["line"] = provider
        }
      }
    }
    val liveData = AccountSession.getInstance().getLoginProviders()
    // postValue delivers on the main thread; if several posts arrive before delivery, observers
    // see only the last map.
    liveData.postValue(listeners)
  }

  private class LoginStateObserver(private val context: Context) : Observer<RemoteConfig?> {
    override fun onChanged(config: RemoteConfig?) {
      publishProviders(context, config?.socialsConfig)
      // A null config republishes the defaults and turns the skip flag off; the flag is set only
      // if account info already exists.
      AccountSession.getInstance().getAccountInfo()?.showSkipRegisterBindNumber = config?.showSkipRegisterBindNumber == "true"
    }
  }

  private fun List<SocialConfig>?.orDefault(): List<SocialConfig> {
    // A non-null list, even an empty one, is used as given, so an empty remote list publishes no
    // providers.
    if (this != null) {
      return this
    }
    val result = mutableListOf<SocialConfig>()
    if (SystemUtils.isIoChannel()) {
      result.add(SocialConfig().also {
        it.name = "line"
        it.isBindEnabled = true
        it.isEnabled = true
      })
      result.add(SocialConfig().also {
        it.name = "google"
        it.isBindEnabled = true
        it.isEnabled = true
      })
    } else {
      result.add(SocialConfig().also {
        it.name = "weixin"
        it.isBindEnabled = true
        it.isEnabled = true
      })
      result.add(SocialConfig().also {
        it.name = "qq"
        it.isBindEnabled = true
        it.isEnabled = true
      })
      result.add(SocialConfig().also {
        it.name = "google"
        it.isBindEnabled = true
        it.isEnabled = true
      })
    }
    return result
  }

}
