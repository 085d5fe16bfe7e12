/*
 * Entry activity that asks for privacy policy consent and then hands off to MainActivityV2,
 * passing on the launch intent's data and finishing itself without a transition animation. A
 * repeated launcher tap while the app's task already exists is dropped at once.
 */
package com.zenlelix.rocket.activity

import android.content.Intent
import android.os.Bundle
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.mContentView
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.privacy.PrivacyDialogManager
import com.zenlelix.rocket.gp.R
import kotlin.system.exitProcess

class LaunchActivity : CommonBaseActivity() {
    override fun getLayoutId(): Int = R.layout.actitity_launch

    override fun isStartSkipped(): Boolean = true

    override fun isObserveEnabled() = false

    override fun getTitleText(): String = ""

    /**
     * Despite its name, this only forwards to MainActivityV2 with the original data URI and then
     * closes this screen.
     */
    private fun registerObserver() {
        val intent = Intent()
        intent.setClass(this@LaunchActivity, MainActivityV2::class.java)
        intent.data = getIntent().data
        startActivity(intent)
        finish()
        // Called after finish so that leaving this screen shows no exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 不是任务栈根且由桌面图标以 MAIN 方式再次启动时，直接结束自身
        if(!isTaskRoot
            && intent != null
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null
            && intent.action == Intent.ACTION_MAIN) {
            // super.onCreate still runs first, as an Activity requires, even though the activity
            // finishes at once.
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        mContentView.gone()
        // The screen stays hidden while the dialog decides the flow. Even when consent is refused,
        // onAppLoaded still runs and forwards to the main screen, and only agreement triggers
        // initialize.
        PrivacyDialogManager.showPolicyDialog(this, onResult = { agreed ->
            if (agreed) {
                BaseApplication.instance.initialize()
            }
            BaseApplication.instance.onAppLoaded(this@LaunchActivity) {
                registerObserver()
            }
        }, onCancel = {
            finishAffinity()
            exitProcess(0)
        })
    }
}
