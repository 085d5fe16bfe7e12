/*
 * Converts an AccountInfo holding raw JSON into one holding a UserInfo, keeping the success, error
 * or loading state.
 */
package com.taptap.compat.account.base.extension

import com.google.gson.JsonElement
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.UserInfo

fun AccountInfo<out JsonElement>.parseUser(): AccountInfo<UserInfo> {
    return when (this) {
        is AccountInfo.ResultSuccess -> {
            val userInfo =
                AccountSession.getInstance().getAccountInfo()?.gson?.fromJson(data, UserInfo::class.java)
            userInfo?.let {
                // The raw JSON text is kept alongside the parsed object.
                it.rawJson = this.data.toString()
            }
            AccountInfo.ResultSuccess(userInfo)
        }

        is AccountInfo.ResultError -> {
            AccountInfo.ResultError<UserInfo>(this.error)
        }

        is AccountInfo.ResultLoading -> {
            AccountInfo.ResultLoading(this)
        }
    }
}
