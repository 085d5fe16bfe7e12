/*
 * Shows a bottom panel that asks the user to log in and starts login through UserModule.service.
 * It reports the outcome to the caller through CC under the call id taken from the intent.
 * initViews reads the extras and registers this activity as a login listener. With auto_login it
 * starts login at once; otherwise onStart slides the panel in and then wires the buttons through
 * getProgressBar. Cancel, success and error each send a CC result of 0, 1 or -1, slide the panel
 * out, finish after the exit delay and record analytics chosen by loginTrigger. The listener is
 * removed in onDestroy.
 */
package com.zenlelix.rocket.moudle.user.features.loginwindow

import android.content.Context
import android.content.Intent
import android.view.View
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.moudle.user.R
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.statisticslog.oldapi.StatisticsEventLogger
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import kotlinx.android.synthetic.main.user_activity_login_window.*

class LoginWindowActivity : CommonBaseActivity(), LoginListener {

    companion object {
        /**
         * Each extra is stored under a key that initViews reads back. A null tapTapId reads back
         * there as 0, which the reporting methods treat as no identity.
         */
        fun start(
            context: Context,
            callId: String,
            autoLogin: Boolean,
            loginTrigger: String,
            gameId: Long,
            fromPage: Int,
            tapTapId: Long?
        ) {
            context.scanForActivity()?.startActivityWithPath(
                Intent(context, LoginWindowActivity::class.java)
                    .apply {
                        putExtra("call_id", callId)
                        putExtra("auto_login", autoLogin)
                        putExtra("login_trigger", loginTrigger)
                        putExtra("game_id", gameId)
                        putExtra("from_page", fromPage)
                        putExtra("tap_tap_id", tapTapId)
                    }
            )
        }
    }

    private var gameId: Long = 0L

    private var tapTapId: Long = 0L

    // This flag is set once the entry animation has been scheduled, or skipped for auto login, so
    // a later onStart does not replay it.
    private var entryAnimated = false

    private var fromPage = 0

    private var callId = ""

    // Durations are in milliseconds: 100 for the entry slide and 300 for the exit slide and fade.
    // exitDuration also delays the finishing callback.
    private val enterDuration = 100L
    private val exitDuration = 300L
    // loginTrigger selects the statistics branch, and any value other than byBoostClick or
    // byUserHeader falls to the else branches.
    private var loginTrigger = "byUserHeader"

    // byBoostClick maps to fromWindow 1, while byUserHeader and any other trigger map to 2. The
    // listeners in getProgressBar pass type 1 for login, 2 for the cancel button and 3 for a
    // background tap.
    private fun sendClickStats(type: Int) {
        when(loginTrigger) {
            "byUserHeader" -> StatisticsEventLogger.logWindowLoginAction(
                fromPage= fromPage,
                fromWindow = 2,
                actionType= type,
            )
            "byBoostClick" -> StatisticsEventLogger.logWindowLoginAction(
                fromPage = fromPage,
                fromWindow = 1,
                actionType = type,
            )
            else -> {
                StatisticsEventLogger.logWindowLoginAction(
                    fromPage = fromPage,
                    fromWindow = 2,
                    actionType = type,
                )
            }
        }
    }

    // This screen uses the previous screen's url, and the events below set their path the same
    // way.
    override fun getScreenUrl() = getPreScreenUrl()

    override fun getLayoutId(): Int = R.layout.user_activity_login_window

    override fun isImmersive() = true
    override fun isObserveEnabled(): Boolean = false

    override fun getTitleText(): String = ""

    // Super is not called, so the back key neither closes the panel nor sends a CC result.
    override fun onBackPressed() {
    }

    // Missing extras fall back to an empty call id, the byUserHeader trigger and zeros. The
    // listener is added before any login starts, so a result from bindAccount reaches this
    // activity.
    override fun initViews() {
        callId = intent.getStringExtra("call_id") ?: ""
        loginTrigger = intent.getStringExtra("login_trigger") ?: "byUserHeader"
        gameId = intent.getLongExtra("game_id", 0L)
        fromPage = intent.getIntExtra("from_page", 0)
        tapTapId = intent.getLongExtra("tap_tap_id", 0L)
        val autoLogin = intent.getBooleanExtra("auto_login", false)
        UserModule.service.addLoginListener(this)
        // Auto login marks the entry as animated so onStart skips the slide-in. It then starts
        // login immediately and tracks the login click itself, without an identity.
        if (autoLogin) {
            entryAnimated = true
            registerObserver()
            EventBuilder().apply {
                setPath(getPreScreenUrl())
                setAction("OtherClick")
                setType("LoginClick")
                trackClick()
            }
        }
        reportLoginPage(autoLogin)
    }

    override fun onStart() {
        super.onStart()
        if (!entryAnimated) {
            entryAnimated = true
            // post runs after layout, so the height is measured. The container is shifted down by
            // its own height, made visible and slid back to 0 while the background fades to 0.4
            // alpha over 100 ms.
            act_login_list_container.post {
                act_login_list_container.translationY = act_login_list_container.height.toFloat()
                act_login_list_container.visibility = View.VISIBLE
                share_list_bg_view.animate()
                    .alpha(0.4f)
                    .setDuration(enterDuration)
                act_login_list_container.animate()
                    .translationY(0f)
                    .setDuration(enterDuration)
                    .withEndAction {
                        // Click handlers are attached only after the entry slide ends, so none
                        // exist while the panel is still moving.
                        getProgressBar()
                    }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to UserModule.service, which received this activity in
        // bindAccount.
        UserModule.service.onActivityResult(requestCode, resultCode, data)
    }

    // While loading, the login button, background and cancel button stop taking clicks, so a
    // second login or cancel cannot start during the exit.
    private fun applyLoading(loading: Boolean) {
        login_window_login_btn.isClickable = !loading
        share_list_bg_view.isClickable = !loading
        login_window_cancel_btn.isClickable = !loading
    }

    // Hides any progress, locks the buttons, fades the background to 0 and slides the panel down
    // by its height over 300 ms. onEnd runs after the same delay through postDelayed rather than
    // as an animation end action.
    private fun dismissWithAnimation(onEnd: Runnable) {
        hideProgress()
        applyLoading(true)
        share_list_bg_view.animate()
            .alpha(0f)
            .setDuration(exitDuration)
        act_login_list_container.animate()
            .translationY(act_login_list_container.height.toFloat())
            .setDuration(exitDuration)
        act_login_list_container.postDelayed(
            onEnd,
            exitDuration
        )
    }

    // Login tracks a click with tapTapId as identity, where 0 becomes "0", then starts login and
    // logs type 1. The background logs 3 before cancelling, while the cancel button cancels first
    // and logs 2 after.
    private fun getProgressBar() {
        login_window_login_btn.setOnClickListener {
            EventBuilder().apply {
                setPath(getPreScreenUrl())
                setAction("OtherClick")
                setType("LoginClick")
                setIdentify(tapTapId.toString())
                trackClick()
            }
            registerObserver()
            sendClickStats(1)
        }
        share_list_bg_view.setOnClickListener {
            sendClickStats(3)
            onLoginCancel()
        }
        login_window_cancel_btn.setOnClickListener {
            onLoginCancel()
            sendClickStats(2)
        }
    }

    // Slides the panel out without finishing the activity, then asks UserModule.service to bind an
    // account. Progress is shown after dismissWithAnimation has hidden it, and the activity stays
    // open until a listener callback finishes it.
    private fun registerObserver() {
        dismissWithAnimation(Runnable { })
        UserModule.service.bindAccount(this)
        showProgress()
    }

    // byUserHeader uses logHeaderLogin, byBoostClick passes loginTrigger 1 and any other trigger
    // passes 2. The LoginDialog view event is sent only without auto login, with tapTapId as
    // identity unless it is 0.
    private fun reportLoginPage(autoLogin: Boolean) {
        when(loginTrigger) {
            "byUserHeader" -> {
                StatisticsEventLogger.logHeaderLogin()
            }
            "byBoostClick" -> {
                StatisticsEventLogger.logWindowLogin(
                    fromPage = fromPage,
                    loginTrigger = 1,
                    gameId = gameId,
                )
            }
            else -> {
                StatisticsEventLogger.logWindowLogin(
                    fromPage = fromPage,
                    loginTrigger = 2,
                    gameId = gameId,
                )
            }
        }
        if (autoLogin) {
            return
        }
        EventBuilder().apply {
            setPath(getPreScreenUrl())
            setAction("OtherView")
            setType("LoginDialog")
            setIdentify(
                if (tapTapId != 0L) {
                    tapTapId.toString()
                } else {
                    null
                }
            )
            trackImpl()
        }
    }

    // A nonzero tapTapId is sent as identity with type Game, while 0 sends no identity and type
    // Button. For example, tapTapId 42 gives identify "42" and type Game.
    private fun reportLoginResult(type: String) {
        val identify = if (tapTapId != 0L) {
            tapTapId.toString()
        } else {
            null
        }
        EventBuilder().apply {
            setPath(getPreScreenUrl())
            setAction("LoginResult")
            setType(if (identify != null) "Game" else "Button")
            setIdentify(identify)
            putParam("result_type", type)
            trackResult()
        }
    }

    // Reports the Success result, then logs login success. byUserHeader uses the fixed fromPage 4
    // and loginTrigger 3; byBoostClick uses 1 and any other trigger uses 2, both with the received
    // fromPage.
    private fun initHeader() {
        reportLoginResult("Success")
        when(loginTrigger) {
            "byUserHeader" -> {
                StatisticsEventLogger.logLoginSuccess(
                    fromPage = 4,
                    loginTrigger = 3,
                )
            }
            "byBoostClick" -> {
                StatisticsEventLogger.logLoginSuccess(
                    fromPage = fromPage,
                    loginTrigger = 1,
                )
            }
            else -> {
                StatisticsEventLogger.logLoginSuccess(
                    fromPage = fromPage,
                    loginTrigger = 2,
                )
            }
        }
    }

    // This delegates to onLoginCancel, so it sends result 0 and closes the panel.
    override fun onStart2() = onLoginCancel()

    // Result 0 goes to the caller at once, while finish waits for the 300 ms exit.
    fun onLoginCancel() {
        CC.sendCCResult(callId, CCResult.success("key.user.loginResult", 0))
        dismissWithAnimation(
            onEnd = Runnable {
                finish()
            }
        )
        reportLoginResult("Cancel")
    }

    // Success sends 1 to the caller, then records the result and success statistics through
    // initHeader while the exit runs.
    override fun onLoginUpdate(data: LoginInfoDto?) {
        CC.sendCCResult(callId, CCResult.success("key.user.loginResult", 1))
        dismissWithAnimation(
            onEnd = Runnable {
                finish()
            }
        )
        initHeader()
    }

    // Errors send -1 through CCResult.success, like cancel and login, so the caller tells the
    // outcomes apart only by the value.
    override fun onLoginError(e: Throwable?) {
        CC.sendCCResult(callId, CCResult.success("key.user.loginResult", -1))
        dismissWithAnimation(
            onEnd = Runnable {
                finish()
            }
        )
        reportLoginResult("Failure")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops login callbacks from reaching the destroyed activity.
        UserModule.service.removeLoginListener(this)
    }

}
