/*
 * Checks a server for app updates and shows an update prompt on the top activity, limiting how
 * often optional updates appear. The object's init block hooks two triggers that both call
 * AppActions.checkUpdate: an app-status listener whose foreground action fires it, and a forever
 * observer on BriroRexState's enabled flag that fires it on true. checkUpdate fetches on the IO
 * dispatcher, switches to Main, and either shows an XUpdate dialog gated by shouldPrompt or
 * reports a formatted error through errorCallback. updateJob is the only state shared between
 * calls and keeps one check in flight at a time.
 */
package com.zenlelix.rocket.updateutil

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.AppStatusListener
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.global.GlobalRepository
import com.zenlelix.rocket.gp.R
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object VersionManager {

    /**
     * Holds the running check; a finished or cancelled job no longer blocks new calls.
     */
    private var updateJob: Job? = null

    /**
     * Built through the factory when first read, which happens in init when it is registered.
     */
    private val helper: AppStatusListener by lazy { UpdateHelperFactory.instance() }

    init {
        AppUtils.registerAppStatusChangedListener(helper)
        ShowUpdatePromptObserver.instance.also {
            // observeForever is never removed, so the observer lives as long as the process;
            // LiveData also delivers the current value at once if one is already set.
            BriroRexState.instance.enabled.observeForever(it)
        }
    }

    fun checkUpdate(
        checkUrl: String,
        downloadUrl: String,
        forceUpdate: Boolean,
        errorCallback: (Exception) -> Unit
    ) {
        // A call made while a check is still running is dropped without calling its errorCallback.
        if (updateJob?.isActive == true) return
        updateJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = GlobalRepository().fetchUpdateInfo(checkUrl)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        // A successful response with a null body throws here, and the outer catch
                        // passes that exception to errorCallback.
                        val json = response.body()!!
                        val updateStatus = json.UpdateStatus
                        if (shouldPrompt(updateStatus)) {
                            // If no activity is on top, nothing is shown and the timestamp is not
                            // updated, so the next check may prompt again.
                            getTopActivity()?.let { top ->
                                XUpdate.newBuild(top).run {
                                    // Inside apply, this is the colour Int, while the builder
                                    // calls resolve against run's receiver, the XUpdate builder.
                                    ContextCompat.getColor(top, R.color.GB_Primary_TapBlue).apply {
                                        promptThemeColor(this)
                                        updateUrl(downloadUrl)
                                        updateChecker(DefaultUpdateChecker(forceUpdate))
                                        updateParser(UpdateParser(updateStatus))
                                        update()
                                        // The time is stored when the prompt is requested,
                                        // including forced ones, and later checks with status 1
                                        // are measured from it.
                                        AppPreferences.instance.lastShowUpdateTime = System.currentTimeMillis()
                                        // Status 2 is the case shouldPrompt always lets through;
                                        // it also stops the booster.
                                        if (updateStatus == 2) {
                                            BoosterManager.stopBooster()
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With body {"message":"x"} and code 500 the text is "x\nError Code: 500";
                        // a non-JSON body gives "\nError Code: 500" and no body gives "Error Code:
                        // 500".
                        val errorBodyStr = response.errorBody()?.string()
                        val sb = StringBuilder()
                        errorBodyStr?.let {
                            try {
                                JSONObject(it).getString("message").let {
                                    sb.append(it)
                                }
                            } catch (e: JSONException) {
                            }
                            sb.append("\n")
                        }
                        sb.append("Error Code: ${response.code()}")
                        errorCallback(Exception("network response not successful, code:${response.code()}, msg:$sb"))
                    }
                }
            } catch (e: Exception) {
                // Starts a child of the IO coroutine on Main so the callback runs on the UI
                // thread, as it does in the non-success branch.
                launch(Dispatchers.Main) {
                    errorCallback(e)
                }
            }
        }
    }

    // Optional updates are prompted only after 12 hours and on a new day; forced updates always.
    private fun shouldPrompt(status: Int): Boolean {
        val now = System.currentTimeMillis()
        // Integer division truncates, so 12 h 59 min counts as 12 and fails; at least 13 full
        // hours must pass.
        val timeMoreThan12Hours =
            ((now - AppPreferences.instance.lastShowUpdateTime) / 1000 / 60 / 60) > 12
        // Compares calendar dates in the device's default time zone, so 13 hours from 08:00 to
        // 21:00 on one day still fails.
        val notSameDay = TimeUtils.millis2String(now, "yyyy-MM-dd") !=
                TimeUtils.millis2String(AppPreferences.instance.lastShowUpdateTime, "yyyy-MM-dd")

        return (status == 1 && (timeMoreThan12Hours && notSameDay)) || status == 2
    }

    /**
     * A callable singleton passed to lazy, producing a listener whose foreground action starts an
     * update check.
     */
    private class UpdateHelperFactory private constructor() : () -> AppStatusListener {

        companion object {
            val instance = UpdateHelperFactory()
        }

        override fun invoke(): AppStatusListener {
            return AppStatusListener(onForegroundAction = ShowUpdatePromptAction.instance)
        }

        private class ShowUpdatePromptAction private constructor() : () -> Unit {

            companion object {
                val instance = ShowUpdatePromptAction()
            }

            override fun invoke() {
                AppActions.checkUpdate(BaseApplication.instance)
            }
        }
    }

    /**
     * Starts an update check each time the observed flag becomes true; false and null are ignored.
     */
    private class ShowUpdatePromptObserver private constructor() : Observer<Boolean> {

        companion object {
            val instance = ShowUpdatePromptObserver()
        }

        override fun onChanged(value: Boolean?) {
            if (value == true) {
                AppActions.checkUpdate(BaseApplication.instance)
            }
        }
    }
}
