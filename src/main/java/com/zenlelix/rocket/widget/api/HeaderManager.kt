/*
 * Process-wide singleton that assembles the headers the interceptor copies into each request: a
 * bearer token when logged in, the cached location JSON, and device and app identifiers. The
 * location is fetched lazily. The first buildHeaders call that finds none starts a background
 * fetch and sends its request without X-Loc. Later calls add the JSON once it has arrived.
 */
package com.zenlelix.rocket.widget.api

import android.os.Build
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.analytics.LocationReporter
import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.global.GlobalRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HeaderManger private constructor() {

    @Volatile
    private var loc: String? = null
    @Volatile
    private var fetching = false
    @Volatile
    private var locBean: LocBean? = null

    fun getLocBean() = locBean

    companion object {
        fun getInstance(): HeaderManger { return SingletonHolder.instance }
    }

    private object SingletonHolder {
        val instance = HeaderManger()
    }

    fun getLoc() {
        // The check-and-set under the lock lets only one fetch run at a time; a caller that finds
        // one running returns at once.
        synchronized(this) {
            if (fetching) return
            fetching = true
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = GlobalRepository().fetchLocation()
                val data = response.body()
                data?.let {
                    loc = GsonUtils.toJson(it)
                    locBean = it
                    LocationReporter.reportLocation(it)
                }
            } catch (exp: Exception) {
                exp.printStackTrace()
            }
            // Reset after success, a null body or an exception alike, so while loc is still null
            // the next buildHeaders call starts another attempt.
            fetching = false
        }
    }

    fun buildHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        // setup login token
        val loginInfo = UserRouter.getUserDataInterface()?.getLoginInfo()
        loginInfo?.run {
            headers["Authorization"] = "Bearer $token"
        }

        if (loc == null) getLoc()
        loc?.let {
            headers["X-Loc"] = it
        }

        headers["X-Device-ID"] = DeviceUtils.getAndroidID()

        // With no stored storage, both version headers are sent as empty strings rather than
        // omitted.
        headers["X-App-Version"] = AppPreferences.instance.storage?.versionName ?: ""
        headers["X-App-VersionCode"] = AppPreferences.instance.storage?.versionCode?.toString() ?: ""
        headers["X-Model"] = Build.MODEL

        headers["X-App-Channel"] = AppPreferences.instance.channel
        return headers
    }

}
