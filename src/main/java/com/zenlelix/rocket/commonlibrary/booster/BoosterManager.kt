/*
 * Wraps the BriroRex engine calls that start and stop a boost, apply the saved locale, and report
 * the current node's area. Stopping always goes through stopBooster, which halts the engine and
 * then resets the session state in AppPreferences. confirmStopBooster decides from a stored
 * preference whether to stop at once or to ask first with a dialog. After a stop it may show a
 * review prompt, depending on GlobalBoostListener.boostDuration.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.brirorex.BriroRex

object BoosterManager {

    /**
     * isBoxBooster chooses which BriroRex entry point receives the id.
     */
    fun startBooster(activity: Activity, id: Long, isBoxBooster: Boolean, callback: () -> Unit) {
        if (isBoxBooster) {
            BriroRex.tapBoxBoosterById(activity, id)
        } else {
            BriroRex.boosterById(activity, id)
        }
    }

    fun stopBooster() {
        // The engine is stopped before the session state is reset.
        BriroRex.stopGameBooster()
        AppPreferences.instance.resetSessionState()
    }

    fun applyLocale() {
        // With no saved locale, neither the engine locale nor the API language is changed.
        AppPreferences.instance.userLocale?.let {
            BriroRex.setLocal(it.language, it.country, it.variant)

            // The API gets a simplified tag from LanguageManager rather than the full locale.
            BriroRex.setApiLanguage(LanguageManager.getSimplifiedLanguageTag())
        }
    }

    fun confirmStopBooster(
        activity: Activity? = ActivityUtils.getTopActivity(),
        id: Long?,
        callback: (() -> Unit)? = null
    ) {

        // When isHideBoostStopDialog is false the stop happens at once; when it is true a
        // confirmation dialog is shown first.
        val showStopAlert =
            AppPreferences.instance.isHideBoostStopDialog
        if (!showStopAlert) {
            stopBooster()
            callback?.invoke()
            // The review dialog appears only when boostDuration is above 60*60*1000 = 3,600,000; a
            // value of exactly 3,600,000 does not trigger it.
            if (GlobalBoostListener.boostDuration > 60 * 60 * 1000) {
                ReviewDialogHelper.showReviewDialog(id)
            }

        } else {
            // If no activity is available, no dialog is shown and the booster is not stopped.
            activity?.run {
                DialogHelper.showMessageDialog(
                    this,
                    title = StringResHelper.getFormattedString(R.string.alertBoostingPageStopGameTitle),
                    message = "",
                    confirmText = StringResHelper.getFormattedString(R.string.alertBoostingPageStopGameButtonTextOK),
                    cancelText = StringResHelper.getFormattedString(R.string.alertBoostingPageStopGameButtonTextCancel),
                    confirmUnit = {
                        AppPreferences.instance.isHideBoostStopDialog = false
                        stopBooster()
                        callback?.invoke()
                        if (GlobalBoostListener.boostDuration > 60 * 60 * 1000) {
                            ReviewDialogHelper.showReviewDialog(id)
                        }
                    }
                )
            }
        }
    }


    fun getBoosterArea(): String? {
        // Returns null when BriroRex has no current booster node.
        return BriroRex.getBoosterNode()?.area
    }
}
