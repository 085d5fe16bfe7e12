/*
 * Serves as an invisible entry point for TapTap SDK login requests. It hides its content and asks
 * for privacy consent. On acceptance it passes the request's extras to TapSdkActivity, whose
 * result goes straight back to the original caller. On cancel it returns an RESULT_OK reply tagged
 * with the request state and closes.
 */
package com.zenlelix.rocket.moudle.user.sdk

import android.app.Activity
import android.content.Intent
import android.view.View
import com.taptap.compat.account.ui.login.sdk.bean.LoginResponse
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.privacy.PrivacyDialogManager
import com.zenlelix.rocket.moudle.user.R

class TapSdkDelegateActivity : CommonBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.user_actitity_sdk
    }

    override fun initViews() {
        // Hides the whole content view, so only the privacy dialog shows.
        findViewById<View>(android.R.id.content).gone()

        PrivacyDialogManager.showPolicyDialog(this, onResult = { updated ->
            if (updated) {
                // Initialization runs again only when the dialog reports a change, while
                // onAppLoaded runs in both cases.
                BaseApplication.instance.initialize()
            }

            BaseApplication.instance.onAppLoaded(this) {
                getProgressBar()
            }
        }, onCancel = {
            registerObserver()
            finish()
        })
    }

    private fun registerObserver() {
        val requestId = intent.extras?.getString("com.taptap.sdk.request.state")
        // Echoes the request state back so the caller can match the reply; it stays null when that
        // extra is missing.
        val loginResponse = LoginResponse(null, requestId, null, null, true)
        val data = Intent()
        data.putExtra("com.taptap.sdk.response", loginResponse.toBundle())
        setResult(Activity.RESULT_OK, data)
    }

    private fun getProgressBar() {
        val intent = Intent(this, TapSdkActivity::class.java)
        // 将原始 Intent 的 extras 传递给 TapSdkActivity
        val originIntent = this.intent
        originIntent.extras?.let { intent.putExtras(it) }
        // 将结果转发给原始调用方
        intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
        startActivity(intent)
        // 关闭 Delegate Activity
        finish()
        // 不显示任何过渡动画
        overridePendingTransition(0, 0)
    }

    override fun isObserveEnabled() = false
    override fun getTitleText(): String = ""

    override fun isStartSkipped() = true

}
