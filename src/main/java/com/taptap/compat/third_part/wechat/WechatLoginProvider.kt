/*
 * Wraps WeChat login as an ActivityResultListener. Construction passes the app id, key and secret
 * to the WechatLoginManager from getInstance(), and setSocial supplies the config that gates
 * getLoginView. A click on the built button goes through guards and an optional alert before
 * loginWithActivity. That step shows WechatAuthDialog when the manager reports WeChat is not
 * installed, and otherwise starts login with the found activity. Results come back through
 * onActivityResult, and release and isLoggingIn delegate to the manager as well.
 */
package com.taptap.compat.third_part.wechat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.bean.SocialConfig
import com.taptap.compat.account.base.utils.ClickGuard
import com.taptap.compat.account.base.extension.DimensionUtils
import com.taptap.compat.account.base.social.ActivityResultListener
import com.taptap.compat.account.base.ui.dialog.AlertDialogHelper
import com.taptap.compat.account.ui.login.LoginRedirector
import com.taptap.compat.third_part.wechat.dialog.WechatAuthDialog
import com.taptap.compat.third_part.wechat.widget.LoginItem

class WechatLoginProvider(
    appId: String?,
    appKey: String?,
    appSecret: String?
) : ActivityResultListener {

    /**
     * Null until setSocial runs; while null, getLoginView yields no button and clicks show no
     * alert.
     */
    private var social: SocialConfig? = null

    override fun release() {
        WechatLoginManager.getInstance().release()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getLoginView(context: Context): View? {
        // The tablet check feeds both the item's small mode, which hides the label, and its width:
        // dp44 on tablets versus dp106 otherwise.
        social?.let { social ->
            if (social.isEnabled()) {
                val item = LoginItem(context, DimensionUtils.isTablet(context))
                item.setIcon(R.drawable.icon_v2_wechat)
                item.setName(context.resources.getString(R.string.wechat))
                item.setOnClickListener(ClickListener(this, context))
                item.setOnTouchListener(TouchListener)
                item.layoutParams = LinearLayout.LayoutParams(
                    if (DimensionUtils.isTablet(context)) DimensionUtils.getDimensionPixelSize(context, R.dimen.dp44)
                    else DimensionUtils.getDimensionPixelSize(context, R.dimen.dp106),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                return item
            }
        }
        return null
    }

    override fun isLoggingIn(): Boolean {
        return WechatLoginManager.getInstance().isLoggingIn()
    }

    private class ClickListener(
        private val provider: WechatLoginProvider,
        private val context: Context
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickGuard.isFastClick())
                return

            // The providers map includes this provider, so taps during its own login are dropped
            // too.
            if (LoginRedirector.canLogin(context)) {
                // Ignore the click while another provider is still logging in
                AccountSession.getInstance().getLoginProviders().value?.let { callbackMap ->
                    callbackMap.entries.map {
                        return@map it.value
                    }.firstOrNull { it.isLoggingIn() }
                }?.let { return }

                // Show the configured alert first and log in once one of its buttons is clicked
                provider.social?.getAlertDialog()?.let { bean ->
                    AlertDialogHelper.show(context, bean) {
                        provider.loginWithActivity(context)
                    }
                    // Without this return, login would start at once instead of waiting for the
                    // dialog callback.
                    return
                }
                provider.loginWithActivity(context)
            }
        }
    }

    private object TouchListener : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
            }
            // Not consuming the touch lets the click listener still receive the tap.
            return false
        }
    }

    init {
        WechatLoginManager.getInstance().init(appId)
        // Key and secret are assigned only after the manager has been initialized with the id.
        WechatLoginManager.getInstance().appKey = appKey
        WechatLoginManager.getInstance().appSecret = appSecret
    }

    override fun setSocial(social: SocialConfig) {
        this.social = social
    }

    private fun loginWithActivity(context: Context) {
        val activity = DimensionUtils.scanForActivity(context)
        // With no activity reachable from the context, neither the dialog nor login happens.
        if (activity != null) {
            if (!WechatLoginManager.getInstance().isInstalled(context)) {
                WechatAuthDialog(context).show()
            } else
                WechatLoginManager.getInstance().login(activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        WechatLoginManager.getInstance().onActivityResult(requestCode, resultCode, intent)
    }
}
