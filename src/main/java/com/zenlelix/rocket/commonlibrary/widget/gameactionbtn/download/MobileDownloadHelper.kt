package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.NetworkUtils
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.tap.common.R

object MobileDownloadHelper {

    fun checkMobileDownload(context: Context?, continueBack: () -> Unit) {
        val activity = context as? Activity
        // Without an Activity, or when not on mobile data, the download continues at once.
        // Otherwise continueBack runs only from the dialog's ok button.
        if (activity == null || !NetworkUtils.isMobileData()) {
            continueBack.invoke()
            return
        }
        DialogHelper.showMessageDialog(
            activity = activity,
            title = null,
            message = activity.getString(R.string.download_mobile_click_download_msg),
            confirmText = activity.getString(R.string.download_mobile_click_download_continue),
            cancelText = activity.getString(R.string.alertRegionListButtonTextCancel),
            confirmUnit = continueBack
        )
    }
}
