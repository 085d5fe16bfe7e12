/*
 * Shows a prompt asking for a store review, at most once per 72 hours and never again once the
 * user has confirmed it. The show time is saved before the dialog opens. Confirming sets the
 * permanent flag, opens the game store and tracks a click. An impression is tracked each time the
 * dialog is shown.
 */
package com.zenlelix.rocket.commonlibrary.booster

import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.link.TapJumper
import com.zenlelix.rocket.tap.common.R

object ReviewDialogHelper {
    fun showReviewDialog(gameId: Long?) {
        if (AppPreferences.instance.isKeyHasClickPraiseDialogSure) return // 有：点击"好评"按钮

        // 72 小时内不重复弹出
        if (System.currentTimeMillis() - AppPreferences.instance.lastShowPraiseDialogTime < 259_200_000L) {
            // The window is 259,200,000 ms, that is 72 × 3,600,000; a stored time in the future
            // also returns here.
            return
        }

        // 显示弹框
        val topActivity = getTopActivity() ?: return
        // Saved only after a top activity is found, so an attempt with no activity does not start
        // a new window.
        AppPreferences.instance.lastShowPraiseDialogTime = System.currentTimeMillis()
        DialogHelper.showMessageDialog(
            topActivity,
            title = null,
            message = StringResHelper.getFormattedString(R.string.tap_booster_praise_dialog_title),
            confirmText = StringResHelper.getFormattedString(R.string.tap_booster_praise_dialog_support),
            cancelText = StringResHelper.getFormattedString(R.string.tap_booster_praise_dialog_refuse),
            confirmUnit = {
                AppPreferences.instance.isKeyHasClickPraiseDialogSure = true
                TapJumper.openGameStore(topActivity) // 前往商店评论
                // 点击
                EventBuilder().apply {
                    setPath(topActivity.getScreenUrl2())
                    setAction("OtherClick")
                    setType("ReviewsDlgClick")
                    setIdentify(gameId?.toString())
                }.trackClick()
            }
        )

        // 展示
        EventBuilder().apply {
            setPath(topActivity.getScreenUrl2())
            setAction("OtherView")
            setType("ReviewsDialog")
            setIdentify(gameId?.toString())
        }.trackImpl()

    }
}
