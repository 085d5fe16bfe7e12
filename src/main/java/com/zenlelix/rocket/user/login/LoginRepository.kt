/*
 * Wraps three remote login calls (TapTap, guest and new-UID), each run through
 * CoroutinesRequestHandler.commRequest in a fresh IO-dispatcher scope, with errors and results
 * handed to callbacks on the main dispatcher. A LoginInfoStore holds the current login info. Guest
 * login replaces it and the new-UID call patches it. The TapTap call leaves it untouched, so its
 * caller gets the raw response and must pass it to saveLoginInfo. The other two callbacks receive
 * the stored value read back instead.
 */
package com.zenlelix.rocket.user.login

import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.user.repository.datasource.LoginInfoStore
import com.zenlelix.rocket.user.login.data.LoginRemoteService
import com.zenlelix.rocket.user.repository.bean.LoginGuestReq
import com.zenlelix.rocket.user.repository.bean.TapIdNewUidReq
import com.zenlelix.rocket.user.repository.bean.TapTapLoginDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class LoginRepository {

    /**
     * Both collaborators are created on first use, so constructing the repository does no work.
     */
    private val remoteService by lazy {
        LoginRemoteService()
    }
    private val localStore by lazy { LoginInfoStore() }


    /**
     * These values go into every commRequest call. TapTap passes retryCount, which stays 0 in this
     * class, while the guest and new-UID calls pass 2.
     */
    private var retryCount = 0
    private var busy = false
    private val timeoutMillis = 100L

    /**
     * Read from the store on each access, so it reflects the latest saveLoginInfo, guest login or
     * UID update.
     */
    val loginInfo: LoginInfoDto?
        get() {
            return localStore.getLoginInfo()
        }

    fun loginWithTapTap(loginDto: TapTapLoginDto, loginError: ((error: Throwable) -> Unit), loginSuccess: ((info: LoginInfoDto) -> Unit)) {

        val coroutinesScope = CoroutineScope(Dispatchers.IO)

        coroutinesScope.launch {
            // catch only sees errors raised upstream of it, so an exception thrown inside the
            // collect body would not reach loginError.
            loginWithTapTapInner(loginDto).catch {
                launch(Dispatchers.Main) { loginError.invoke(it) }
            }.collect {
                launch(Dispatchers.Main) { loginSuccess.invoke(it) }
            }
        }
    }

    fun saveLoginInfo(dto: LoginInfoDto?) {
        localStore.setLoginInfo(dto)
    }

    // The endpoint depends on the build config; without one the compat endpoint is used
    private suspend fun loginWithTapTapInner(loginDto: TapTapLoginDto) = CoroutinesRequestHandler.commRequest({
        (AppActions.getBuildConfig()?.isRelease ?: false).let {
            if (it) {
                remoteService.loginTapTap(loginDto)
            } else {
                remoteService.loginTapTapCompat(loginDto)
            }
        }
    }, retryCount, busy, timeoutMillis)

    private suspend fun loginAsGuestInner(loginDto: LoginGuestReq) = CoroutinesRequestHandler.commRequest({
        remoteService.loginGuest(loginDto)
    }, 2, busy, timeoutMillis)

    fun loginAsGuest(body: LoginGuestReq, loginError: ((error: Throwable) -> Unit), loginSuccess: ((info: LoginInfoDto?) -> Unit)) {
        val coroutinesScope = CoroutineScope(Dispatchers.IO)

        coroutinesScope.launch {
            loginAsGuestInner(body).catch {
                launch(Dispatchers.Main) { loginError.invoke(it) }
            }.collect {
                // The flag marks the stored info as coming from a guest login. A null response
                // skips the flag and is handed to the store as null.
                it?.client_inner_login_guest = true
                localStore.setLoginInfo(it)
                launch(Dispatchers.Main) { loginSuccess.invoke(loginInfo) }
            }
        }
    }

    fun fetchNewUid(body: TapIdNewUidReq, loginError: ((error: Throwable) -> Unit), loginSuccess: ((info: LoginInfoDto?) -> Unit)) {
        val coroutinesScope = CoroutineScope(Dispatchers.IO)

        coroutinesScope.launch {
            fetchNewUidInner(body).catch {
                launch(Dispatchers.Main) { loginError.invoke(it) }
            }.collect {
                // Only patches info that already exists. With nothing stored, the new UID is
                // dropped and the callback receives null. A missing newUID is stored as an empty
                // string.
                localStore.getLoginInfo()?.let { info ->
                    info.newUID = it?.newUID ?: ""
                    localStore.setLoginInfo(info)
                }
                launch(Dispatchers.Main) { loginSuccess.invoke(loginInfo) }
            }
        }
    }

    private suspend fun fetchNewUidInner(body: TapIdNewUidReq) = CoroutinesRequestHandler.commRequest({
        remoteService.loginTapIdNew(body)
    }, 2, busy, timeoutMillis)

}
