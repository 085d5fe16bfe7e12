package com.zenlelix.rocket.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.tapdb.sdk.TapDB
import com.taptap.compat.account.base.a
import com.taptap.compat.account.base.extension.e
import com.taptap.compat.account.ui.login.b
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.bean.ext.isExpire
import com.zenlelix.rocket.commonlibrary.bean.ext.isGuest
import com.zenlelix.rocket.commonlibrary.bean.ext.isValid
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.bean.user.UserInfoDto
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.log.AnalyticsPath
import com.zenlelix.rocket.commonlibrary.login.listener.AccountService
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.login.listener.UserInfoListener
import com.zenlelix.rocket.user.repository.bean.LoginGuestReq
import com.zenlelix.rocket.user.repository.bean.TapIdNewUidReq
import com.zenlelix.rocket.user.repository.bean.TapTapLoginDto
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TapTapLoginManager : AccountService {
    private val repository by lazy { LoginRepository() }
    private var loginChecked: Boolean = false
    /**
     * Copy-on-write lists let listeners add or remove themselves while a notification is
     * iterating.
     */
    private val profileListeners = CopyOnWriteArrayList<UserInfoListener>()
    private val loginListeners = CopyOnWriteArrayList<LoginListener>()

    init {
        // Runs before the observer is registered, so stale or invalid saved info is cleared before
        // any emission is handled.
        checkLoginState()
        a.k.a().c().observeForever {
            // The first emission only reflects the current state, so it is skipped
            if (!loginChecked) {
                // loginChecked is never reset, so only the very first emission after construction
                // is ignored; later emissions all go through the branches below.
                loginChecked = true
                return@observeForever
            }
            if (e.a(it)) {
                loginWithTapTap(it)
            } else if (isLoggedIn()) {
                saveLoginInfo(null)
                notifyLoginOut()
            }
        }
    }

    override fun isLoggedIn(): Boolean {
        // Any saved non-guest info counts as logged in; expiry is not checked here.
        val info = getLoginInfo() ?: return false
        return !info.isGuest
    }

    override fun isLoggingIn(): Boolean {
        val info = getLoginInfo() ?: return false
        // A guest session counts only until it expires.
        return info.isGuest && !info.isExpire()
    }

    override fun addUserInfoListener(listener: UserInfoListener) {
        if (profileListeners.contains(listener)) {
            return
        }
        profileListeners.add(listener)
    }

    override fun removeUserInfoListener(listener: UserInfoListener) {
        profileListeners.remove(listener)
    }

    override fun addLoginListener(listener: LoginListener) {
        if (loginListeners.contains(listener)) {
            return
        }
        loginListeners.add(listener)
    }

    override fun removeLoginListener(listener: LoginListener) {
        loginListeners.remove(listener)
    }

    override fun getLoginInfo(): LoginInfoDto? {
        return repository.getLoginInfo()
    }

    private fun fetchNewUid(forceUpdate: Boolean, back: (String?) -> Unit) {
        val info = getLoginInfo()
        val newUid = info?.newUID
        // The cached newUID is reused unless forceUpdate is set or it is null or empty.
        if (!forceUpdate && !newUid.isNullOrEmpty()) {
            back(newUid)
            return
        }
        // The failure callback is empty, so back is invoked only when the request succeeds.
        repository.fetchNewUid(
            TapIdNewUidReq(getLoginInfo()?.userInfo?.tapId?.toString()),
            {},
            { back(it?.newUID) }
        )
    }

    override fun startLogin(activity: Activity) {
        startGuestLogin(activity)
    }

    private fun startGuestLogin(activity: Activity) {
        guestLogin(activity)
    }

    override fun bindAccount(activity: Activity) {
        showLoginDialog(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Forwards the result to every entry in the current map; nothing happens when the map is
        // null.
        val map = a.k.a().d().value
        map?.forEach { it.value.a(requestCode, resultCode, intent) }
    }

    override fun logout() {
        a.k.a().a()
    }

    override fun refreshUserInfo() {
        if (!isLoggedIn()) {
            return
        }
        syncUserInfo(true, getLoginInfo(), null)
    }

    override fun logoutWithCallback(forceUpdate: Boolean, back: (String?) -> Unit) {
        if (!isLoggedIn()) {
            back(null)
            return
        }
        requestUid(forceUpdate, back)
    }

    override fun loginWithCallback(forceUpdate: Boolean, back: (String?) -> Unit) {
        // Unlike logoutWithCallback, back is never invoked when not logged in.
        if (!isLoggedIn()) {
            return
        }
        fetchNewUid(forceUpdate, back)
    }

    private fun notifyLoginSuccess(info: LoginInfoDto) {
        // Listeners always run on the main thread, asynchronously, after this method has returned.
        CoroutineScope(Dispatchers.Main).launch {
            loginListeners.forEach {
                it.onLoginUpdate(info)
            }
        }
    }

    private fun notifyUserSuccess(info: UserInfoDto) {
        CoroutineScope(Dispatchers.Main).launch {
            profileListeners.forEach {
                it.onUserInfoLoaded(info)
            }
        }
    }

    private fun notifyUserError(error: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            profileListeners.forEach {
                it.onError(error)
            }
        }
    }

    private fun notifyLoginCancel() {
        CoroutineScope(Dispatchers.Main).launch {
            loginListeners.forEach {
                it.onStart2()
            }
        }
    }

    private fun notifyLoginOut() {
        CoroutineScope(Dispatchers.Main).launch {
            loginListeners.forEach {
                it.onLogoutComplete()
            }
        }
    }

    private fun notifyGuestLoginSuccess(info: LoginInfoDto?) {
        CoroutineScope(Dispatchers.Main).launch {
            loginListeners.forEach {
                it.onLoginSuccess(info)
            }
        }
    }

    private fun notifyLoginError(error: Throwable?) {
        CoroutineScope(Dispatchers.Main).launch {
            loginListeners.forEach {
                it.onLoginError(error)
            }
        }
    }

    private fun checkLoginState() {
        val info = getLoginInfo()
        if (info == null) {
            // With no saved info, a(true) is called only when g() reports true.
            if (a.k.a().g()) {
                a.k.a().a(true)
            }
            return
        }
        // Invalid saved info is dropped before a(true) is called.
        if (!info.isValid()) {
            saveLoginInfo(null)
            a.k.a().a(true)
        }
    }

    private fun loginWithTapTap(taptap: com.taptap.compat.account.base.bean.LoginInfo) {
        repository.loginWithTapTap(
            TapTapLoginDto(a.k.a().b()),
            {
                saveLoginInfo(null)
                a.k.a().a()
                notifyLoginError(it)
            },
            {
                // The login counts only if the profile sync succeeds and the returned info is
                // valid; otherwise the saved info is cleared and a() is called, as on a request
                // failure.
                syncUserInfo(false, it) { result, err ->
                    if (result && it?.isValid() == true) {
                        // TapDB receives the uid only after the login has been saved with its
                        // profile.
                        TapDB.setUser(it.uid.toString())
                        notifyLoginSuccess(it)
                    } else {
                        saveLoginInfo(null)
                        a.k.a().a()
                        notifyLoginError(err)
                    }
                }
            }
        )
    }

    private fun showLoginDialog(activity: Activity) {
        com.taptap.compat.account.ui.d.b.a(
            a.k.a(),
            activity,
            if (SystemUtils.isIoChannel()) b.Mail else b.Phone,
            Bundle().apply {
                // The analytics path is attached only when the activity has a screen URL.
                activity.getScreenUrl2()?.let {
                    putParcelable(
                        "tap_booster_activity_analytics_path_key",
                        AnalyticsPath(it, activity.getPreScreenUrl())
                    )
                }
            }
        ) {
            // A false result is reported to login listeners as onStart2.
            if (!it) {
                notifyLoginCancel()
            }
        }
    }

    private fun syncUserInfo(forceUpdate: Boolean, login: LoginInfoDto?, callback: ((Boolean, Throwable?) -> Unit)?) {
        a.k.a().b(forceUpdate) { info ->
            if (info is com.taptap.compat.account.base.bean.b.a) {
                callback?.invoke(false, info.a())
                notifyUserError(info.a())
            }
            if (info is com.taptap.compat.account.base.bean.b.b_2) {
                // With no login to update, the callback gets false and profile listeners are not
                // told.
                if (login == null) {
                    callback?.invoke(false, null)
                    return@b
                }
                // A failure while copying fields is swallowed; the login is still saved with
                // whatever fields were set. Missing values default to tapId 0, deactivated false
                // and migrate false.
                runCatching {
                    login.userInfo.apply {
                        tapId = info.a()?.c() ?: 0
                        avatar = info.a()?.a()
                        name = info.a()?.f()
                        deactivated = info.a()?.g() ?: false
                        deactivatedTime = info.a()?.b()
                        migrate = info.a()?.e()?.a() ?: false
                    }
                }
                saveLoginInfo(login)
                callback?.invoke(true, null)
                notifyUserSuccess(login.userInfo)
            }
        }
    }

    private fun guestLogin(activity: Activity) {
        repository.loginAsGuest(LoginGuestReq(activity.getAndroidId()), {

        }, {
            notifyGuestLoginSuccess(it)
        })
    }

    private fun saveLoginInfo(login: LoginInfoDto?) {
        repository.saveLoginInfo(login)
    }

    private fun requestUid(forceUpdate: Boolean, back: (String?) -> Unit) {
        a.k.a().a(forceUpdate) {
            if (it is com.taptap.compat.account.base.bean.b.b_2) {
                val result = it.a()
                back(result)
            }
            // On error back gets null, so callers cannot tell a failure from an empty result.
            if (it is com.taptap.compat.account.base.bean.b.a) {
                it.a()
                back(null)
            }
        }
    }

    private fun Context.getAndroidId(): String {
        return runCatching {
            Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }.getOrDefault("")
    }

}
