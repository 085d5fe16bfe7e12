/*
 * Holds the current login info in memory and in MMKV, and keeps MMKV's user ID in step with it.
 * Reads use the in-memory copy first and fall back to parsing the stored string with Gson.
 * Construction runs that read once to fill the cache.
 */
package com.zenlelix.rocket.user.repository.datasource

import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.base.store.AppBootstrap
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto

/**
 * 登录服务
 * */
class LoginInfoStore : AppBootstrap() {

    private companion object {
        private const val KEY_LOGIN_INFO = "loginInfo_new"
    }

    private var loginInfo: LoginInfoDto? = null

    init {
        getLoginInfo()
    }

    /**
     * @param loginInfo 为 null 时表示删除登录状态
     * */
    fun setLoginInfo(loginInfo: LoginInfoDto?) {
        this.loginInfo = loginInfo
        MmkvStore.defaultMmkv.putString(KEY_LOGIN_INFO, loginInfo.toString())
        MmkvStore.setUserId(loginInfo?.uid.toString())
    }

    fun getLoginInfo(): LoginInfoDto? {
        // Once the cache is non-null, MMKV is not read again until setLoginInfo replaces the
        // cached value.
        if (loginInfo != null) {
            return loginInfo
        }
        val loginInfoStr = MmkvStore.defaultMmkv.getString(KEY_LOGIN_INFO, null)
        if (loginInfoStr.isNullOrBlank()) {
            loginInfo = null
        } else {
            try {
                loginInfo = GsonUtils.fromJson(loginInfoStr, LoginInfoDto::class.java)
                MmkvStore.setUserId(loginInfo?.uid.toString())
            } catch (e: Exception) {
                // 解析错误时忽略
            }
        }
        return loginInfo
    }
}
