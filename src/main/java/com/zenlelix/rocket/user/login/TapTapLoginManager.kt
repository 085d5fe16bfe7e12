/*
 * Keeps the app's stored login in step with the TapTap account session. At construction it
 * reconciles the stored login info with the session, then observes the session's login info. When
 * a valid account appears, it is exchanged with the server for a LoginInfoDto, filled in with the
 * account profile and saved. When the account goes away, the stored info is cleared. Guest login
 * goes straight to the repository with the device's Android ID. Results reach the registered
 * LoginListener and UserInfoListener objects through coroutines launched on Dispatchers.Main, so
 * listeners run on the main thread rather than inside the calling method.
 */
package com.zenlelix.rocket.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.tapdb.sdk.TapDB
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.extension.isValid
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.ui.login.LoginDialog
import com.taptap.compat.account.ui.login.LoginMethod
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.bean.extension.isExpire
import com.zenlelix.rocket.commonlibrary.bean.extension.isGuest
import com.zenlelix.rocket.commonlibrary.bean.extension.valid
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
    /**
     * False until the session observer has received its first emission; only later emissions
     * trigger login or logout.
     */
    private var loginChecked: Boolean = false
    /**
     * Copy-on-write lists let the notify coroutines iterate while other code adds or removes
     * listeners; the add methods skip listeners that are already registered.
     */
    private val profileListeners = CopyOnWriteArrayList<UserInfoListener>()
    private val loginListeners = CopyOnWriteArrayList<LoginListener>()

    init {
        // Runs before the observer is registered, so stale or invalid stored info is already
        // cleared when the first emission arrives.
        checkLoginState()
        AccountSession.getInstance().getLoginInfo().observeForever {
            // The first emission only reflects the current state, so it is skipped
            if (!loginChecked) {
                loginChecked = true
                return@observeForever
            }
            if (it.isValid()) {
                loginWithTapTap(it!!)
            } else if (isLoggedIn()) {
                saveLoginInfo(null)
                notifyLoginOut()
            }
        }
    }

    /**
     * A stored login counts as logged in only when it is not a guest; a guest login, even an
     * expired one, returns false.
     */
    override fun isLoggedIn(): Boolean {
        val info = getLoginInfo() ?: return false
        return !info.isGuest
    }

    /**
     * True only for a stored guest login that has not expired, so it never overlaps with
     * isLoggedIn.
     */
    override fun isLoggingIn(): Boolean {
        val info = getLoginInfo() ?: return false
        return info.isGuest && !info.isExpire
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
        return repository.loginInfo
    }

    /**
     * Returns the cached newUID unless forceUpdate is set or the cached value is null or empty;
     * otherwise asks the server using the stored tapId. The failure handler is empty, so back runs
     * only when the request succeeds.
     */
    private fun fetchNewUid(forceUpdate: Boolean, back: (String?) -> Unit) {
        val info = getLoginInfo()
        val newUid = info?.newUID
        if (!forceUpdate && !newUid.isNullOrEmpty()) {
            back(newUid)
            return
        }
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
        // Forwards the result to every login provider the session holds; if the provider map is
        // null, nothing is called.
        val map = AccountSession.getInstance().getLoginProviders().value
        map?.forEach { it.value.onActivityResult(requestCode, resultCode, intent) }
    }

    override fun logout() {
        AccountSession.getInstance().logout()
    }

    override fun refreshUserInfo() {
        if (!isLoggedIn()) {
            return
        }
        // A forced profile fetch with no callback, so the outcome reaches only the profile
        // listeners.
        syncUserInfo(true, getLoginInfo(), null)
    }

    override fun logoutWithCallback(forceUpdate: Boolean, back: (String?) -> Unit) {
        if (!isLoggedIn()) {
            back(null)
            return
        }
        // Non-logged-in users get null straight away; otherwise the uid comes from the session's
        // fetchUid.
        requestUid(forceUpdate, back)
    }

    override fun loginWithCallback(forceUpdate: Boolean, back: (String?) -> Unit) {
        // Returns without invoking back when not logged in.
        if (!isLoggedIn()) {
            return
        }
        fetchNewUid(forceUpdate, back)
    }

    /**
     * Each notify method starts a new main-thread coroutine, so listeners run after the caller
     * returns.
     */
    private fun notifyLoginSuccess(info: LoginInfoDto) {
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

    /**
     * The no-stored-info case logs the session out only if it is still logged in. Stored info that
     * fails the valid check is removed before the session is logged out.
     */
    private fun checkLoginState() {
        val info = getLoginInfo()
        if (info == null) {
            if (AccountSession.getInstance().isLogin()) {
                AccountSession.getInstance().logout(true)
            }
            return
        }
        if (!info.valid) {
            saveLoginInfo(null)
            AccountSession.getInstance().logout(true)
        }
    }

    private fun loginWithTapTap(taptap: com.taptap.compat.account.base.bean.LoginInfo) {
        // Sends the session's current ID token to the server. The failure handler clears the
        // stored info, logs the session out and reports the error.
        repository.loginWithTapTap(
            TapTapLoginDto(AccountSession.getInstance().getIdToken()),
            {
                saveLoginInfo(null)
                AccountSession.getInstance().logout()
                notifyLoginError(it)
            },
            {
                // The profile fetch is not forced here. Success requires both a true result and a
                // login that passes the valid check; then TapDB is given the uid and login
                // listeners get onLoginUpdate. Any other outcome undoes the login just as a server
                // failure does.
                syncUserInfo(false, it) { result, err ->
                    if (result && it?.valid == true) {
                        TapDB.setUser(it.uid.toString())
                        notifyLoginSuccess(it)
                    } else {
                        saveLoginInfo(null)
                        AccountSession.getInstance().logout()
                        notifyLoginError(err)
                    }
                }
            }
        )
    }

    private fun showLoginDialog(activity: Activity) {
        LoginDialog.show(
            activity,
            if (SystemUtils.isIoChannel()) LoginMethod.Mail else LoginMethod.Phone,
            Bundle().apply {
                // The analytics path is added only when the activity has a screen URL; otherwise
                // the Bundle stays empty.
                activity.getScreenUrl2()?.let {
                    putParcelable(
                        "tap_booster_activity_analytics_path_key",
                        AnalyticsPath(it, activity.getPreScreenUrl())
                    )
                }
            }
        ) {
            // Only a false dialog result is handled here; it reaches login listeners as onStart2.
            if (!it) {
                notifyLoginCancel()
            }
        }
    }

    private fun syncUserInfo(forceUpdate: Boolean, login: LoginInfoDto?, callback: ((Boolean, Throwable?) -> Unit)?) {
        AccountSession.getInstance().fetchUserInfo(forceUpdate) { info ->
            if (info is AccountInfo.ResultError) {
                callback?.invoke(false, info.error)
                notifyUserError(info.error)
            }
            if (info is AccountInfo.ResultSuccess) {
                // With no login to fill in, the callback gets false and the profile listeners are
                // not told.
                if (login == null) {
                    callback?.invoke(false, null)
                    return@fetchUserInfo
                }
                // Missing profile fields fall back to 0 for tapId and false for the two flags. An
                // exception while copying is swallowed, and the login is still saved and reported
                // as a success.
                runCatching {
                    login.userInfo.apply {
                        tapId = info.data?.id ?: 0
                        avatar = info.data?.avatar
                        name = info.data?.name
                        isDeactivated = info.data?.isDeactivated ?: false
                        deactivatedTime = info.data?.deactivatedTime
                        migrate = info.data?.isMigrate ?: false
                    }
                }
                saveLoginInfo(login)
                callback?.invoke(true, null)
                notifyUserSuccess(login.userInfo)
            }
        }
    }

    private fun guestLogin(activity: Activity) {
        // On failure, login listeners get onLoginError; on success, they get onLoginSuccess.
        repository.loginAsGuest(LoginGuestReq(activity.getAndroidId()), {
            notifyLoginError(it)
        }, {
            notifyGuestLoginSuccess(it)
        })
    }

    private fun saveLoginInfo(login: LoginInfoDto?) {
        repository.saveLoginInfo(login)
    }

    private fun requestUid(forceUpdate: Boolean, back: (String?) -> Unit) {
        // A success passes the session's uid to back, and an error passes null, so back runs once
        // for either result.
        AccountSession.getInstance().fetchUid(forceUpdate) {
            if (it is AccountInfo.ResultSuccess) {
                val result = it.data
                back(result)
            }
            if (it is AccountInfo.ResultError) {
                it.error
                back(null)
            }
        }
    }

    private fun Context.getAndroidId(): String {
        // Any exception from the settings lookup gives the default value instead of reaching the
        // guest login call.
        return runCatching {
            Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }.getOrDefault("")
    }

}
