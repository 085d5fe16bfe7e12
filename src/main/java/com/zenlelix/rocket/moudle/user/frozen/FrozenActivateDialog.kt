/*
 * Modal dialog for a deactivated account that offers to revoke the deletion. It shows a tip with
 * the deactivation time highlighted, using the remote template when one exists and the string
 * resource otherwise. Close and cancel log out; confirm posts the revoke request and, on success,
 * clears the flag, refreshes user info and dismisses. The companion's static showing flag, set
 * before show and cleared by the dismiss listener, keeps showDialog from opening a second copy.
 */
package com.zenlelix.rocket.moudle.user.frozen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.JsonElement
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.activityinfo.getErrorMessage
import com.zenlelix.rocket.commonlibrary.bean.user.UserInfoDto
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.moudle.user.R
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.user.databinding.UserDialogFrozenActivateBinding
import com.zenlelix.rocket.moudle.user.features.loginwindow.LoginWindowActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tap.net.api.TapApiManager
import tap.net.api.core.TapResult

/**
 * 账号销毁弹窗
 */
internal class FrozenActivateDialog(
    context: Context,
    val info: UserInfoDto
) : Dialog(context) {

    private lateinit var binding: UserDialogFrozenActivateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)
        binding = UserDialogFrozenActivateBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        // Back and outside taps are disabled, so only the three buttons can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The remote template marks the time slot with a literal "%s", which is replaced by hand.
        // The resource string takes the same HTML fragment as a format argument.
        var desc = if (ActiveTipHolder.load()?.activeTip != null) {
            ActiveTipHolder.load()?.activeTip?.replace("%s", "<font color=#14B9C8>" + info.deactivatedTime + "</font>")
        } else {
            context.getString(R.string.dialog_frozen_activate_desc, "<font color=#14B9C8>" + info.deactivatedTime + "</font>")
        }
        // desc is null only if the second load returns no holder; an empty string keeps fromHtml
        // from getting null.
        binding.sendTips.text = Html.fromHtml(desc ?: "")
        binding.close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickThrottle.isFastClick()) return
                // Close and cancel behave the same: leaving without revoking ends the session.
                UserModule.service.logout()
                dismiss()
            }
        })
        binding.cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickThrottle.isFastClick()) return
                UserModule.service.logout()
                dismiss()
            }
        })
        binding.confirm.setOnClickListener(ConfirmClickListener())
    }

    /**
     * Holds the running request so extra confirm taps are dropped until it finishes.
     */
    private var job : Job? = null
    private inner class ConfirmClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickThrottle.isFastClick()) return

            if (job?.isActive == true) {
                return
            }
            // GlobalScope is not tied to the dialog, so the request keeps running after a dismiss.
            job = GlobalScope.launch {
                TapApiManager.instance.postRemote("/account-delete/v1/revoke", emptyMap(), JsonElement::class.java)
                    .collect { result ->
                        launch(Dispatchers.Main) {
                            if (result is TapResult.SuccessResult) {
                                result.data
                                ToastHelper.showLongToast(R.string.dialog_frozen_activate_success)
                                // Clears the flag on the shared dto, so a later showDialog with
                                // this object returns early.
                                info.isDeactivated = false
                                UserModule.service.refreshUserInfo()
                                dismiss()
                            }
                            if (result is TapResult.ErrorResult) {
                                // Only errors that yield a message produce a toast; the dialog
                                // stays open for a retry.
                                val message = getErrorMessage(result.error)
                                message?.let {
                                    ToastHelper.showShortToast(it)
                                }
                            }
                        }
                    }
            }
        }

    }

    companion object {

        /**
         * One flag for all instances, so at most one dialog opened through showDialog is visible.
         */
        private var showing: Boolean = false
        fun isShowing(): Boolean {
            return showing
        }

        fun setShowing(showing: Boolean) {
            this.showing = showing
        }

        fun showDialog(dto: UserInfoDto?) {
            if (isShowing() || dto == null) return
            // 未冻结账号不弹出任何窗口
            if (!dto.isDeactivated) return

            val activity = ActivityUtils.getTopActivity()
            // The top activity is read before the delay: if it is LoginWindowActivity the wait is
            // 350 ms, otherwise 50 ms.
            GlobalScope.launch {
                // 在登录窗口显示时延迟处理
                val delay = if (activity is LoginWindowActivity) 350L else 50L
                delay(delay)
                launch(Dispatchers.Main) {
                    // Everything is checked again after the delay, since the top activity, the
                    // showing flag or the dto may have changed.
                    val currentActivity : Activity? = ActivityUtils.getTopActivity()
                    if (currentActivity == null || isShowing()) return@launch
                    if (dto.isDeactivated) {
                        // The flag is set before show, so another call running on the main thread
                        // sees it at once.
                        setShowing(true)
                        FrozenActivateDialog(currentActivity, dto).let {
                            it.setOnDismissListener(DismissListener)
                            it.show()
                        }
                    }
                }
            }
        }

        /**
         * A single shared listener; dismissing is the only way the flag is reset.
         */
        private object DismissListener : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                setShowing(false)
            }
        }

    }
}
