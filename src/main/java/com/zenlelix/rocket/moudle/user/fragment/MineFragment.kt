/*
 * Builds the user's "mine" page: the avatar and name (or a not-logged-in title), a weekly-report
 * row, unread badges for official messages and feedback, a bottom banner asking to turn on
 * notifications, and click-through entries. On view creation, initViews first fills the page from
 * the cached login info, then attachUserInfoListener asks for fresh user info, then
 * bindClickListeners wires the clicks and finally calls registerObservers. After that, login,
 * logout and user-info callbacks from UserModule.service feed updateUserInfo, while observeForever
 * LiveData drives the badges. The observers and listeners are removed only in onDestroy.
 */
package com.zenlelix.rocket.moudle.user.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCircle
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.bean.extension.isGuest
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.bean.user.UserInfoDto
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.login.listener.UserInfoListener
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.commonlibrary.router.LoginListener as LoginCallback
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.BottomTipsView
import com.zenlelix.rocket.module.ticket.TicketService
import com.zenlelix.rocket.moudle.user.R
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.user.features.officialmessage.OfficialMessageActivity
import com.zenlelix.rocket.moudle.user.features.setting.SettingActivity
import com.zenlelix.rocket.statisticslog.StatisticsManager

/**
 * Implements the login and user-info listener interfaces so the user service can push changes into
 * this page; the fragment adds itself to that service and must remove itself again.
 */
class MineFragment : CommonBaseFragment(), LoginListener, UserInfoListener {

    /**
     * The view fields stay null until initViews runs; every write uses a safe call, so an update
     * that arrives earlier does nothing.
     */
    private var avatarView: ImageView? = null
    private var loginTipsView: TextView? = null
    private var tipsView: BottomTipsView? = null
    private var weeklyContainer: View? = null
    private var weeklyLine: View? = null

    /**
     * A null value counts as false and hides the dot; because it calls requireView, the observer
     * depends on the view existing whenever the LiveData emits.
     */
    private val messageTipsObserver = Observer<Boolean> {
        if (it == true) {
            requireView().findViewById<View>(R.id.view_message_tips).visible()
        } else {
            requireView().findViewById<View>(R.id.view_message_tips).gone()
        }
    }
    /**
     * Any count above zero shows the feedback badge; zero or a negative count hides it.
     */
    private val feedbackTipsObserver = Observer<Long> {
        if (it > 0) {
            requireView().findViewById<View>(R.id.tv_feedback_tips).visible()
        } else {
            requireView().findViewById<View>(R.id.tv_feedback_tips).gone()
        }
    }

    /**
     * This path is used both for page views and for the banner's click and impression events.
     */
    override fun getScreenUrl(): String {
        return PagePaths.mePath
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.user_fragment_mine, container, false)
    }

    /**
     * This undoes both registerObservers and attachUserInfoListener; observeForever is not tied to
     * a lifecycle, so nothing else detaches these observers.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterObservers()
    }

    /**
     * When the fragment is shown again, the page view is counted again and the banner is
     * rechecked, because the notification permission may have changed in the meantime.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            sendPageView()
            showBottomNotice()
        }
    }

    /**
     * This rechecks the banner when the user returns, for example from the notification settings
     * that the banner's confirm button opens.
     */
    override fun onResume() {
        super.onResume()
        showBottomNotice()
    }

    /**
     * Order matters here: initViews must fill the view fields before anything calls
     * updateUserInfo, and the observers are registered only at the end of bindClickListeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        attachUserInfoListener()
        bindClickListeners(view)
        sendPageView()
    }

    /**
     * A non-null user shows the avatar and the name in 14sp bold; null shows the placeholder
     * portrait and the not-logged-in title in 12sp regular.
     */
    private fun updateUserInfo(userInfo: UserInfoDto?) {
        if (userInfo != null) {
            avatarView?.loadCircle(userInfo.avatar)
            loginTipsView?.text = userInfo.name
            loginTipsView?.textSize = 14F
            loginTipsView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            loginTipsView?.text = StringResHelper.getFormattedString(R.string.userPageNotLoginTitle)
            loginTipsView?.textSize = 12F
            loginTipsView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            avatarView?.setImageResource(R.drawable.ic_gb_portrait)
        }
        // The weekly row does not depend on the userInfo argument. It is shown only when the
        // router reports a login and the build is not the IO channel, so a null argument can still
        // leave it visible.
        if (UserRouter.getUserDataInterface().isLoggedIn() && !SystemUtils.isIoChannel()) {
            weeklyContainer?.visible()
            weeklyLine?.visible()
        } else {
            weeklyContainer?.gone()
            weeklyLine?.gone()
        }
    }

    /**
     * Both LiveData sources are observed forever and not through a lifecycle owner, so
     * unregisterObservers must run to stop callbacks.
     */
    private fun registerObservers() {
        BriroRexState.instance.pending.observeForever(messageTipsObserver)
        TicketService.instance.unreadCount.observeForever(feedbackTipsObserver)
        UserModule.service.addLoginListener(this)
    }

    /**
     * The listener is added before the refresh so the refreshed data reaches onUserInfoLoaded or
     * onError.
     */
    private fun attachUserInfoListener() {
        UserModule.service.addUserInfoListener(this)
        UserModule.service.refreshUserInfo()
    }

    private fun unregisterObservers() {
        BriroRexState.instance.pending.removeObserver(messageTipsObserver)
        TicketService.instance.unreadCount.removeObserver(feedbackTipsObserver)
        UserModule.service.removeLoginListener(this)
        UserModule.service.removeUserInfoListener(this)
    }

    private fun initViews(view: View) {
        avatarView = view.findViewById(R.id.iv_user_avatar)
        loginTipsView = view.findViewById(R.id.iv_login_tips)
        tipsView = view.findViewById(R.id.bottomTipsView)
        weeklyContainer = view.findViewById<ConstraintLayout>(R.id.tv_mine_weekly_container)
        weeklyLine = view.findViewById(R.id.tv_setting_weekly_line)
        // init status.
        val loginInfo = UserModule.service.getLoginInfo()
        // A guest login is treated like no login: null is passed, so the placeholder is shown and
        // not the guest's user info.
        updateUserInfo(loginInfo?.let {
            if (!loginInfo.isGuest) {
                loginInfo.userInfo
            } else {
                null
            }
        })

        // adjust view
        updateOfficialMessageVisibility(view)
    }

    /**
     * Google Play builds hide the official-message entry and its divider; all other builds show
     * them.
     */
    private fun updateOfficialMessageVisibility(view: View) {
        if (SystemUtils.isGooglePlay()) {
            view.findViewById<View>(R.id.view_official_message_divide)?.gone()
            view.findViewById<ConstraintLayout>(R.id.tv_official_message_parent)?.gone()
        } else {
            view.findViewById<View>(R.id.view_official_message_divide)?.visible()
            view.findViewById<ConstraintLayout>(R.id.tv_official_message_parent)?.visible()
        }
    }

    /**
     * The one-day threshold is 1000*60*60*24 = 86,400,000 ms. For example, a denial 23 hours ago
     * gives 82,800,000 ms, which is not larger, so the banner stays hidden.
     */
    private fun showBottomNotice() {
        // When the fragment has no context, the method returns without touching the banner, so the
        // banner keeps whatever state it had.
        val activity = context
        if (activity != null) {
            // 需要同时满足三个条件：
            // 1、 app 通知权限未打开，且距上次点击"暂不开启"已超过一天 2、且 app 已显示过弹窗。3、用户已经点击过同意隐私协议
            // 如果不满足上述条件，那么隐藏 bottomNotice
            if (!SystemUtils.areNotificationsEnabled(activity)) {
                val isAgree =
                    AppPreferences.instance.isHasShowNotificationTipsDialog && AppPreferences.instance.isAgreedPolicy
                val denyDuration =
                    System.currentTimeMillis() -
                    AppPreferences.instance.appNotificationPermissionDeniedTime
                if (isAgree && denyDuration > (1000 * 60 * 60 * 24)) {
                    tipsView?.visible()
                    // Cancel stamps the current time, which restarts the one-day wait, and hides
                    // the banner. Confirm opens the settings and logs a click but leaves the
                    // banner shown until onResume checks again.
                    tipsView?.show(
                        R.string.tap_booster_open_notification_tips,
                        R.string.tap_booster_open_now,
                        showCancel = true,
                        onCancelClicked = {
                            AppPreferences.instance.appNotificationPermissionDeniedTime =
                                    System.currentTimeMillis()
                            tipsView?.gone()
                        },
                        onConfirmClicked = {
                            SystemUtils.openNotificationSettings(activity)
                            EventBuilder().setPath(getScreenUrl())
                                .setAction("OtherClick")
                                .setType("BottomBarClick")
                                .setIdentify("notice")
                                .trackClick()
                        }
                    )
                    // An impression is logged every time the banner passes the checks, which means
                    // on each resume or unhide while the conditions hold.
                    EventBuilder().setPath(getScreenUrl())
                        .setAction("OtherView")
                        .setType("BottomBar")
                        .setIdentify("notice")
                        .trackImpl()
                } else {
                    tipsView?.gone()
                }
            } else {
                tipsView?.gone()
            }
        }
    }

    private fun bindClickListeners(view: View) {
        // go feedback list
        view.findViewById<ConstraintLayout>(R.id.tv_feedback_parent)
            .setOnClickListener {
                // Taps that ClickThrottle reports as too fast are dropped; each entry below
                // repeats this guard.
                if (ClickThrottle.isFastClick()) return@setOnClickListener
                context?.let { con ->
                    TicketService.instance.openTicketPage(con, UserModule.service.isLoggedIn())
                }
            }

        view.findViewById<ImageView>(R.id.iv_user_avatar).setOnClickListener {
            // Tapping the avatar only starts a login when the user is not logged in. The callback
            // passed to the router does nothing, and the progress shown here is hidden later in
            // onLoginUpdate, onLoginError or onStart2.
            if (!ClickThrottle.isFastClick() && !UserModule.service.isLoggedIn()) {
                activity?.let { act ->
                    val loginBiz = "byUserHeader"
                    UserRouter.checkLoginState(act, loginBiz, true, listener = object : LoginCallback {
                        override fun onLoginSuccess() {}
                        override fun onLoginError() {}
                        override fun onLoginBindRequired() {}
                        override fun onLoginCancel() {}
                    })
                    showProgress()
                }
            }
        }

        view.findViewById<TextView>(R.id.iv_login_tips).setOnClickListener {
            if (!ClickThrottle.isFastClick()) {
                // Each tap toggles the label between the name and "ID." plus tapId by comparing
                // the current text. If the text is neither, such as the not-logged-in title, or if
                // there is no user info, nothing changes.
                val toastInfo = view.findViewById<TextView>(R.id.iv_login_tips).text.toString()
                UserModule.service.getLoginInfo()?.userInfo?.let {
                    if (toastInfo == it.name) {
                        view.findViewById<TextView>(R.id.iv_login_tips).text = "ID.${it.tapId}"
                    } else if (toastInfo == "ID.${it.tapId}") {
                        view.findViewById<TextView>(R.id.iv_login_tips).text = it.name
                    }
                }
            }
        }

        // go official message
        view.findViewById<ConstraintLayout>(R.id.tv_official_message_parent)
            .setOnClickListener {
                if (ClickThrottle.isFastClick()) return@setOnClickListener
                context?.let {
                    OfficialMessageActivity.start(it)
                }
                // Setting pending to false hides the message dot through messageTipsObserver, and
                // the read time is stored alongside it.
                BriroRexState.instance.pending.value = false
                AppPreferences.instance.lastReadMessageTime = System.currentTimeMillis()
            }
        // go app setting
        view.findViewById<ConstraintLayout>(R.id.tv_setting_container)
            .setOnClickListener {
                if (ClickThrottle.isFastClick()) return@setOnClickListener
                context?.let {
                    SettingActivity.launch(it)
                }
            }
        // go share
        val share = view.findViewById<ImageView>(R.id.iv_share)
        // The share icon follows the same IO-channel rule as the weekly row and is hidden there.
        if (SystemUtils.isIoChannel()) {
            share.gone()
        } else {
            share.visible()
        }
        share.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            share.context?.let {
                BoostActions.openShareActivity(it, extra = ShareExtra((-1).toString()))
            }
        }
        // go weekly page
        view.findViewById<ConstraintLayout>(R.id.tv_mine_weekly_container).setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            context?.let {
                UserRouter.openWebPage(it, UrlConfig.weeklyReportUrl, StringResHelper.getFormattedString(R.string.tap_booster_mine_weekly))
            }
        }
        // This runs after every view lookup in this method, so the badge views exist before the
        // first LiveData value arrives.
        registerObservers()
    }

    /**
     * The success toast appears on every call, even when loginInfo is null. The statistics channel
     * is set to the uid only when loginInfo is present.
     */
    override fun onLoginUpdate(loginInfo: LoginInfoDto?) {
        hideProgress()
        Toast.makeText(activity, R.string.toastLoginSuccess, Toast.LENGTH_SHORT).show()
        updateUserInfo(loginInfo?.userInfo)
        loginInfo?.let {
            StatisticsManager.channel = it.uid.toString()
        }
    }

    /**
     * A failed login only hides the progress and shows a toast; the page keeps its current user
     * state.
     */
    override fun onLoginError(throwable: Throwable?) {
        hideProgress()
        Toast.makeText(activity, getText(R.string.toastLoginFailed), Toast.LENGTH_SHORT).show()
    }

    override fun onLoginSuccess(loginInfo: LoginInfoDto?) {
        super.onLoginSuccess(loginInfo)
    }

    /**
     * Passing null resets the page to the placeholder avatar and title; the weekly row then
     * follows the router's login state.
     */
    override fun onLogoutComplete() {
        super.onLogoutComplete()
        updateUserInfo(null)
    }

    /**
     * This hides any progress left from the avatar login flow.
     */
    override fun onStart2() {
        hideProgress()
    }

    override fun onUserInfoLoaded(userInfoDto: UserInfoDto) {
        updateUserInfo(userInfoDto)
    }

    /**
     * Errors from the user-info refresh are ignored, so the page keeps the data it last showed.
     */
    override fun onError(throwable: Throwable) {
        // 不处理
    }

    companion object {
        fun newInstance() = MineFragment()
    }
}
