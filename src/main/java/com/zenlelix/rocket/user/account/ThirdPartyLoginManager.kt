package com.zenlelix.rocket.user.account

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState

object ThirdPartyLoginManager {

  /**
   * Publishes the channel defaults at once, then republishes on every RemoteConfig from
   * boostEvent.
   */
  fun init(context: Context) {
    publishProviders(context, null)
    BriroRexState.boostEvent.observeForever(LoginStateObserver(context))
  }

  private val providers: List<String>

  /**
   * Allowlist per channel: config entries with other names are dropped even if the server sends
   * them.
   */
  init {
    providers = if (SystemUtils.isIoChannel()) {
      listOf("google", "line")
    } else {
      listOf("weixin", "qq", "google")
    }
  }

  private fun publishProviders(context: Context, socialsConfig: List<com.taptap.compat.account.base.bean.c>?) {
    // LinkedHashMap keeps the order of the config list; a repeated name replaces the earlier
    // provider but keeps its first position.
    val listeners = LinkedHashMap<String, com.taptap.compat.account.base.j.b>()
    val accounts = socialsConfig.orDefault()
    accounts.filter {
      providers.contains(it.c())
    }.forEach {
      when (it.c()) {
        "weixin" -> {
          val provider = com.taptap.compat.third_part.wechat.c("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", "")
          provider.a(it)
          listeners["weixin"] = provider
        }
        "qq" -> {
          val provider = com.taptap.compat.third_part.qq.c("YOUR_QQ_APP_ID")
          provider.a(it)
          listeners["qq"] = provider
        }
        "google" -> {
          val provider = com.taptap.compat.third_part.google.c("YOUR_GOOGLE_CLIENT_ID")
          provider.a(it)
          listeners["google"] = provider
        }
        "line" -> {
          val provider = com.taptap.compat.third_part.line.c("YOUR_LINE_CHANNEL_ID")
          provider.a(it)
          listeners["line"] = provider
        }
      }
    }
    // postValue replaces the whole map, so a provider missing from this call disappears for
    // observers.
    val liveData = com.taptap.compat.account.base.a.k.a().d() as MutableLiveData<Map<String, com.taptap.compat.account.base.j.b>>
    liveData.postValue(listeners)
  }

  private class LoginStateObserver(private val context: Context) : Observer<RemoteConfig> {
    override fun onChanged(config: RemoteConfig?) {
      publishProviders(context, config?.socialsConfig)
      // Only the exact string "true" enables the flag; a null config or any other value passes
      // false. Nothing is set when a() returns null.
      com.taptap.compat.account.base.a.k.a().a()?.d(config?.showSkipRegisterBindNumber == "true")
    }
  }

  /**
   * Only null falls back to defaults; an empty server list is returned as is and publishes no
   * providers.
   */
  private fun List<com.taptap.compat.account.base.bean.c>?.orDefault(): List<com.taptap.compat.account.base.bean.c> {
    if (this != null) {
      return this
    }
    val result = mutableListOf<com.taptap.compat.account.base.bean.c>()
    if (SystemUtils.isIoChannel()) {
      result.add(com.taptap.compat.account.base.bean.c().also {
        it.a("line")
        it.b(true)
        it.a(true)
      })
      result.add(com.taptap.compat.account.base.bean.c().also {
        it.a("google")
        it.b(true)
        it.a(true)
      })
    } else {
      result.add(com.taptap.compat.account.base.bean.c().also {
        it.a("weixin")
        it.b(true)
        it.a(true)
      })
      result.add(com.taptap.compat.account.base.bean.c().also {
        it.a("qq")
        it.b(true)
        it.a(true)
      })
      result.add(com.taptap.compat.account.base.bean.c().also {
        it.a("google")
        it.b(true)
        it.a(true)
      })
    }
    return result
  }

}
