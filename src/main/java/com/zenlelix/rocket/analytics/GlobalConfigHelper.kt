/*
 * Fetches remote config from "/config/v1/terms" and publishes it to BriroRexState.boostEvent,
 * caching it so it is not fetched again. initialize makes one request at once and registers an
 * observer on BriroRexState.enabled that asks again each time it becomes true. request does
 * nothing if boostEvent already has a value, a config is cached, or an earlier job is still
 * running. Errors are shown as a short toast on the main thread.
 */
package com.zenlelix.rocket.analytics

import android.content.Context
import android.os.Build
import com.zenlelix.rocket.commonlibrary.activityinfo.getErrorMessage
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tap.net.api.TapApiManager
import tap.net.api.core.TapResult

internal object GlobalConfigHelper {

    /**
     * Set only on a successful result. Once non-null, request returns early for the life of the
     * process.
     */
    private var config: RemoteConfig? = null
    private var job: Job? = null

    @Suppress("OPT_IN_USAGE")
    private fun request() {
        if (BriroRexState.boostEvent.value != null) {
            return
        }
        if (config != null) {
            return
        }
        if (job?.isActive == true) {
            return
        }
        // GlobalScope ties the job to no lifecycle. The job handle is kept only for the in-flight
        // check above.
        job = GlobalScope.launch {
            val params = HashMap<String, String>()
            params["brand"] = Build.MANUFACTURER
            params["model"] = Build.MODEL
            val result =
                TapApiManager.instance.get("/config/v1/terms", params, RemoteConfig::class.java)
            result.collect {
                if (it is TapResult.SuccessResult<*>) {
                    val data = it.data as RemoteConfig
                    config = data
                    // postValue is used because this collector runs off the main thread.
                    BriroRexState.boostEvent.postValue(data)
                }
                if (it is TapResult.ErrorResult<*>) {
                    // Toasts must be shown on the main thread, so the error message is switched
                    // there. A null message shows nothing.
                    launch(Dispatchers.Main) {
                        getErrorMessage(it.error)?.let { message ->
                            ToastHelper.showShortToast(message)
                        }
                    }
                }
            }
        }
    }

    private fun observeConfig(){
        request()
        // observeForever is never removed here, so each initialize call adds another observer.
        BriroRexState.enabled.observeForever {
            if (it) {
                request()
            }
        }
    }

    fun initialize(context: Context){
        observeConfig()
    }

}
