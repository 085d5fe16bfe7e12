/*
 * Holds app-wide booster state as LiveData fields and reacts to three of them through observers
 * that init registers forever. Changes to doubleChannelEnabled switch the BriroRex booster mode
 * between single and smart double channel and log the change. gameModeActive is mirrored into
 * AppPreferences.isAutoStartGame. A non-null boostEvent config stores the forbidden app id list
 * and the screen-off auto-stop time. Callers write through postValue, so observers run later on
 * the main thread, and only the last of several quick posts is delivered.
 */
package com.zenlelix.rocket.commonlibrary.livedata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.config.BoosterMode

object BriroRexState {
    /**
     * Returns the object itself, so callers that expect an instance accessor get the same
     * singleton.
     */
    val instance: BriroRexState
        get() = this

    /**
     * Seeded from the current booster mode, so any mode other than SingleChannel starts as true.
     */
    val doubleChannelEnabled = MutableLiveData<Boolean>(BriroRex.getBoosterMode() != BoosterMode.SingleChannel)
    val gameModeActive = MutableLiveData<Boolean>(AppPreferences.isAutoStartGame)

    val pending = MutableLiveData<Boolean>(false)
    val enabled = MutableLiveData<Boolean>(true)
    val boostEvent = MutableLiveData<RemoteConfig?>(null)
    val toastText = MutableLiveData<String?>(null)
    val progress = MutableLiveData<Int>()
    val needShowRedPoint = MutableLiveData<Boolean>()
    val appInfo = MutableLiveData<AppInfo?>(null)
    val packageName = MutableLiveData<String?>(null)

    fun updateAppInfo(info: AppInfo?) {
        appInfo.postValue(info)
    }

    fun showToast(text: String?, showLogout: Boolean = false) {
        // when the flag is set its text is posted instead of the message
        if (showLogout) {
            toastText.postValue(showLogout.toString())
        } else {
            toastText.postValue(text)
        }
    }

    /**
     * Turning off posts false at once. Turning on needs the dialog, and if there is no top
     * activity the function returns without posting anything.
     */
    fun requestDoubleChannel(enabled: Boolean) {
        if (enabled) {
            // ask for confirmation on the top activity before switching on
            DialogHelper.showMessageDialog(
                ActivityUtils.getTopActivity() ?: return,
                null,
                StringResHelper.getFormattedString(R.string.tap_booster_open_double_channel_dialog_title),
                StringResHelper.getFormattedString(R.string.tap_booster_open),
                StringResHelper.getFormattedString(R.string.alertNodeListChangeButtonTextCancel),
                {
                    // On the confirm path the observer then switches the booster to smart double
                    // channel, but only if it was in single channel.
                    this.doubleChannelEnabled.postValue(true)
                },
                {
                    // Declining the dialog posts false, which keeps the booster in single channel
                    // or switches it back to it.
                    this.doubleChannelEnabled.postValue(false)
                },
            )
        } else {
            this.doubleChannelEnabled.postValue(false)
        }
    }

    fun applyDoubleChannel(enabled: Boolean) {
        AppPreferences.isLiteModeCached = enabled
        // Logged out, the flag is set with no toast.
        if (UserRouter.getUserDataInterface().isLoggedIn()) {
            this.showToast(null, showLogout = true)
        }
    }

    private val doubleChannelObserver = Observer<Boolean> { newEnable ->
        val oldEnable = BriroRex.getBoosterMode() != BoosterMode.SingleChannel
        // Example: with mode SingleChannel and true posted, oldEnable is false, so the mode
        // becomes SmartDoubleChannel and the analytics event fires. Posting true while already in
        // any non-single mode does nothing.
        if (newEnable != oldEnable) {
            if (newEnable) {
                BriroRex.setBoosterMode(BoosterMode.SmartDoubleChannel)
            } else {
                BriroRex.setBoosterMode(BoosterMode.SingleChannel)
            }
            AnalyticsCenter.changeDualChannel(newEnable)
        }
    }

    private val pendingObserver = Observer<Boolean> { state ->
        AppPreferences.isAutoStartGame = state
    }

    /**
     * Ignores null, which is the initial value, so registering in init stores nothing. The inner
     * config is optional, and without it only the forbid list is saved.
     */
    private val autoStopObserver = Observer<RemoteConfig?> { config ->
        config ?: return@Observer
        val appIds = config.forbidAppIdList
        AppPreferences.setForbidAppIdList(appIds)
        config.getInnerCommonConfig()?.let { innerCommonConfig ->
            BriroRex.setAutoStopAfterScreenOff(innerCommonConfig.autoStopAfterScreenOffTime)
        }
    }

    /**
     * observeForever delivers the current value right away. doubleChannelEnabled matches the live
     * mode, so no switch happens; gameModeActive writes its own preference back; the null
     * boostEvent is skipped. These observers are never removed.
     */
    init {
        doubleChannelEnabled.observeForever(doubleChannelObserver)
        gameModeActive.observeForever(pendingObserver)
        boostEvent.observeForever(autoStopObserver)
    }
}
