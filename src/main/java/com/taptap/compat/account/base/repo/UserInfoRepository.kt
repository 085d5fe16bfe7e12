/*
 * Fetches the profile over HTTP and maps each raw JSON result into a UserInfo result through
 * parseUser.
 */
package com.taptap.compat.account.base.repo

import com.google.gson.JsonElement
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.UserInfo
import com.taptap.compat.account.base.extension.parseUser
import com.taptap.compat.account.base.net.HttpClient
import com.taptap.compat.account.base.net.HttpRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object UserInfoRepository {
    suspend fun request(): Flow<AccountInfo<out UserInfo>> {
        return HttpClient.request(
            HttpRequest(
                true,
                false,
                "/account/v1/profile",
                null,
                classOfT = JsonElement::class.java
            ),
        ).map {
            it.parseUser()
        }
    }
}
