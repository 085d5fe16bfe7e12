// Stand-in for the TapTap account SDK's session (a sign-in service, not rebuilt here). It keeps the
// token and id token that the sign-in pages hand it, publishes them as LiveData, and fetches the
// profile from the account endpoint of the configured host.
package com.taptap.compat.account.base.session

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.taptap.compat.account.base.AccountConfig
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.LoginInfo
import com.taptap.compat.account.base.bean.UserInfo
import com.taptap.compat.account.base.repo.LogoutRepository
import com.taptap.compat.account.base.repo.UserInfoRepository
import com.taptap.compat.account.base.social.ActivityResultListener
import com.taptap.compat.account.base.utils.lifecycle.ActivityLifecycleTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class AccountSession private constructor() {
    companion object {
        private val instance = AccountSession()

        @JvmStatic
        fun getInstance() = instance
    }

    private var config: AccountConfig? = null
    private var idToken: String? = null
    private val loginInfo = MutableLiveData<LoginInfo?>()
    private val loginProviders = MutableLiveData<Map<String, ActivityResultListener>>()

    fun init(config: AccountConfig) {
        this.config = config
        (config.getContext() as? Application)?.let { ActivityLifecycleTracker.register(it) }
        idToken = config.loadIdToken()
        // The current sign-in (or none) is published once, as the first value observers get.
        publish(config.loadLoginInfo())
    }

    // Set on the main thread: a post still pending when the host drops the queue would block every later postValue.
    private fun publish(info: LoginInfo?) {
        if (Looper.myLooper() == Looper.getMainLooper()) loginInfo.value = info
        else Handler(Looper.getMainLooper()).post { loginInfo.value = info }
    }

    fun getAccountInfo(): AccountConfig? = config

    fun getLoginInfo(): MutableLiveData<LoginInfo?> = loginInfo

    fun getLoginProviders(): MutableLiveData<Map<String, ActivityResultListener>> = loginProviders

    fun getIdToken(): String? = idToken

    fun isLogin(): Boolean = loginInfo.value?.isValid() == true

    fun getUserId(): Long = config?.loadUserInfo()?.id ?: -1L

    fun setLanguage(language: String?) {
        config?.setLanguage(language)
    }

    /** Signs in with the token that the sign-in pages got from the account service. */
    fun login(info: LoginInfo, idToken: String?) {
        this.idToken = idToken
        config?.saveLogin(info, idToken)
        publish(info)
    }

    /** Clears the sign-in; unless silent, the token is revoked at the account service first. */
    @JvmOverloads
    fun logout(silent: Boolean = false) {
        if (!silent && isLogin()) LogoutRepository.logout {}
        idToken = null
        config?.saveLogin(null, null)
        config?.saveUserInfo(null)
        publish(null)
    }

    /** Hands the profile to callback on the main thread: the saved one unless forced or missing. */
    fun fetchUserInfo(force: Boolean, callback: (AccountInfo<out UserInfo>) -> Unit) {
        val cached = config?.loadUserInfo()
        if (!force && cached != null) {
            callback(AccountInfo.ResultSuccess(cached))
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            UserInfoRepository.request().collect {
                if (it is AccountInfo.ResultSuccess) config?.saveUserInfo(it.data)
                if (it !is AccountInfo.ResultLoading) callback(it)
            }
        }
    }

    /** Hands the signed-in user's id to callback, as fetchUserInfo gets it. */
    fun fetchUid(force: Boolean, callback: (AccountInfo<String?>) -> Unit) {
        fetchUserInfo(force) {
            when (it) {
                is AccountInfo.ResultSuccess -> callback(AccountInfo.ResultSuccess(it.data?.id?.toString()))
                is AccountInfo.ResultError -> callback(AccountInfo.ResultError(it.error))
                else -> {}
            }
        }
    }
}
