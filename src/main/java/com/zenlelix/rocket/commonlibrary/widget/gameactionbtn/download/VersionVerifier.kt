/*
 * Checks HTTP responses for a server error saying this client version is disabled. When that error
 * appears, it shows a dialog on the main thread asking the user to download a new build.
 * verifyVersion parses the body, compares errno, and posts the dialog. The dialog field is shared
 * across calls, so a second matching response does not stack another dialog while one is still
 * showing.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download

import android.app.Dialog
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.net.http.response.Errno
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.link.openUrl
import com.zenlelix.rocket.tap.common.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Response

object VersionVerifier {
    /**
     * Holds the last dialog shown and is only read for isShowing. Once that dialog is dismissed,
     * the next matching response can show a fresh one.
     */
    private var dialog: Dialog? = null

    /**
     * 通过请求响应结果，特殊处理游戏服务版本校验
     */
    fun verifyVersion(httpResult: String, response: Response) {
        // Any exception from parsing or from launching the dialog is caught and dropped, so the
        // caller never sees a failure from this check.
        try {
            // The body is parsed only when the response is successful; otherwise nothing happens.
            if (response.isSuccessful) {
                val baseResponse = GsonUtils.fromJson(httpResult, BaseResponse::class.java)
                // errno is read through safe calls, so a null parse result or a missing result
                // field does not throw here.
                val errno = baseResponse?.result?.errno
                if (errno.equals(Errno.VERSION_DISABLE.value)) {
                    // Launched on Dispatchers.Main because the dialog must be created on the UI
                    // thread, while the caller may be on a network thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (dialog?.isShowing != true) {
                            // With no top activity nothing is shown, and the field keeps its old
                            // value.
                            getTopActivity()?.let {
                                dialog = DialogHelper.showMessageDialog(
                                    it,
                                    "",
                                    StringResHelper.getFormattedString(R.string.tap_booster_verification_failed),
                                    StringResHelper.getFormattedString(R.string.game_gms_tip_view_go_download),
                                    StringResHelper.getFormattedString(R.string.alertGameDownloadButtonTextCancel),
                                    {
                                        // Play builds open the store listing, and other builds
                                        // open the app download URL.
                                        if (SystemUtils.isGooglePlay()) {
                                            openUrl(BaseApplication.instance, UrlConfig.playStoreUrl)
                                        } else {
                                            openUrl(BaseApplication.instance, UrlConfig.appUrl)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }

        } catch (ignore: Exception) {
        }
    }

}
