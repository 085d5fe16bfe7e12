/*
 * Decides when the privacy consent dialog is shown. It is shown once for first agreement, and
 * again when the remote config reports a newer protocol version than the one recorded as agreed.
 * Remote config changes arrive through updateObserver, and both paths record the agreed version in
 * AppPreferences.
 */
package com.zenlelix.rocket.commonlibrary.privacy

import android.content.Context
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.zenlelix.rocket.application.App
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.UserRouter

object PrivacyDialogManager {

    /**
     * Reacts to every change of boostEvent. A null value passes through and is ignored by
     * showUpdateDialogIfNeeded.
     */
    private val updateObserver = Observer<RemoteConfig?> {
        showUpdateDialogIfNeeded()
    }

    /**
     * Removing first keeps repeated calls from stacking the observer; observeForever ties it to no
     * lifecycle.
     */
    fun registerUpdateObserver() {
        BriroRexState.instance.boostEvent.removeObserver(updateObserver)
        BriroRexState.instance.boostEvent.observeForever(updateObserver)
    }

    private fun showUpdateDialogIfNeeded() {
        val commonConfig = BriroRexState.instance.boostEvent.value?.getInnerCommonConfig() ?: return
        if (!AppPreferences.instance.isAgreedPolicy) return
        // A negative stored version means none was recorded, so the current one is taken as agreed
        // without prompting. For example, stored 2 with remote 3 prompts, while stored 3 does not.
        if (AppPreferences.instance.agreedPolicyVersion < 0) {
            AppPreferences.instance.agreedPolicyVersion = commonConfig.protocolVersion
        } else if (AppPreferences.instance.agreedPolicyVersion < commonConfig.protocolVersion) {
            val currentActivity = ActivityUtils.getTopActivity() ?: return
            // Shown with skipIfAgreed false and in update wording; declining finishes the activity
            // and exits the app.
            showPolicyDialog(currentActivity, false, true, null) {
                currentActivity.finish()
                App.exitApp()
            }
        }
    }

    fun showPolicyDialog(context: Context, skipIfAgreed: Boolean = true, updateMode: Boolean = false,
                         onResult: ((Boolean) -> Unit)? = null, onCancel: (() -> Unit)? = null) {
        // When already agreed, only the update check runs and onResult receives false, meaning no
        // new agreement was made in this call.
        if (AppPreferences.instance.isAgreedPolicy && skipIfAgreed) {
            showUpdateDialogIfNeeded()
            onResult?.invoke(false)
            return
        }
        // The listeners are created before the dialog exists, so they reach it through this
        // variable, which is assigned in apply before show.
        var mDialog: PolicyDialog? = null
        PolicyDialog.Builder(context)
            .setUpdateMode(updateMode)
            .setConfirmListener {
                AppPreferences.instance.isAgreedPolicy = true
                // Without a loaded config the stored version stays unchanged; a negative value is
                // filled in later by showUpdateDialogIfNeeded.
                BriroRexState.instance.boostEvent.value?.getInnerCommonConfig()?.let {config ->
                    AppPreferences.instance.agreedPolicyVersion = config.protocolVersion
                }
                mDialog?.dismiss()
                onResult?.invoke(true)
            }
            .setCancelListener {
                mDialog?.dismiss()
                onCancel?.invoke()
            }
            .setPrivacyListener {
                UserRouter.openWebPage(context, UrlConfig.privacyPolicyUrl, context.getString(R.string.webPagePrivacyPolicyTitle))
            }
            .setUserAgreementListener {
                UserRouter.openWebPage(context, UrlConfig.termsUrl, context.getString(R.string.webPageUserTermTitle))
            }
            .build().apply {
                mDialog = this
                // Overrides the builder's cancelable setting so the back key cannot dismiss the
                // dialog.
                setCancelable(false)
            }.show()
    }

}
