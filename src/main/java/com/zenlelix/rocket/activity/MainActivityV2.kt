/*
 * Runs the app's main screen, which hosts three tab fragments in one container and switches
 * between them by hiding and showing rather than replacing. initViews fixes the setup order: drop
 * fragments the manager already holds, run the header calls, build the fragment list, bind
 * listeners and observers, show tab 0, register the package receiver, then run the one-off dialog
 * and config checks. A red-dot badge is recomputed from two LiveData sources whenever either
 * changes. Deep links arrive through onCreate and onNewIntent. Everything registered in
 * bindClickListeners and registerPackageReceiver is released in onDestroy, and leaving takes two
 * back presses within two seconds.
 */
package com.zenlelix.rocket.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AppUtils
import con.zenlelix.rocket.push.PushManager
import com.zenlelix.rocket.R
import com.zenlelix.rocket.application.App
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.getTopActivity
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.privacy.PrivacyDialogManager
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.AppStatusListener
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.DiscoveryActions
import com.zenlelix.rocket.commonlibrary.router.MyGameActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.commonlibrary.view.tags.ImagePainterView
import com.zenlelix.rocket.component.boostingwindow.BoostingWindowView
import com.zenlelix.rocket.global.GlobalRepository
import com.zenlelix.rocket.link.DeepLinkRouter
import com.zenlelix.rocket.link.openUrl
import com.zenlelix.rocket.module.ticket.TicketService
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import com.zenlelix.rocket.utils.AppStrings
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Also acts as a BoosterLogListener, added to BriroRex in bindClickListeners and removed in
 * onDestroy; apart from ended, its booster callbacks only forward to the base class.
 */
class MainActivityV2 : CommonBaseActivity(), BoosterLogListener {
    override fun getLayoutId(): Int = com.zenlelix.rocket.gp.R.layout.activity_main_v2

    override fun getTitleText(): String = ""

    override fun initViews() {
        // Fragments already held by the manager are removed first, because switchFragment skips
        // adding a new fragment when one with tag "0", "1" or "2" is already found. commitNow
        // finishes the removal before switchFragment(0) adds the new instances.
        supportFragmentManager.fragments.forEach {
            supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        initHeader()
        initFragments()
        bindClickListeners()
        // Must run after initFragments; while the list is still empty, switchFragment returns
        // without doing anything.
        switchFragment(0)
        registerPackageReceiver()
        showKillByLowMemoryDialog()

        getShareConfig()
        checkDoubleChannel()
    }

    /**
     * Set by registerPackageReceiver so that onDestroy only unregisters a receiver that was
     * actually registered.
     */
    private var isReceiverRegistered = false



    /**
     * The data URI has the form "package:<name>", so splitting on ":" and taking index 1 gives the
     * package name; for "package:com.example.game" that is "com.example.game". A missing URI, or
     * one with no colon, is ignored.
     */
    private val appInstallReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val type = intent?.data
            val packageName = type?.toString()?.split(":")?.getOrNull(1)
            if (intent != null && packageName != null) {
                when (intent.action) {
                    Intent.ACTION_PACKAGE_ADDED -> {
                        applyTheme()
                        GameInstallNotifier.notifyInstalled(packageName)
                    }
                    Intent.ACTION_PACKAGE_REMOVED -> {
                        // During an app update the old package is removed with REPLACING set to
                        // true, so this check stops an update from being reported as an uninstall.
                        val replace = intent.getBooleanExtra("android.intent.extra.REPLACING", false)
                        if (!replace) {
                            GameInstallNotifier.notifyUninstalled(packageName)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Both observers ignore the value they receive and rebuild the badge from both sources, so a
     * change to either one updates it.
     */
    private val needShowRedPointObserver = Observer<Boolean> {
        registerObserver()
    }
    private val messageCountObserver = Observer<Long> {
        registerObserver()
    }

    /**
     * Lazy, so the same AppStatusListener instance is registered in bindClickListeners and unregistered in
     * onDestroy.
     */
    private val lazyTaskScope = lazy {
        AppStatusListener(
            onBackgroundAction = {
                applyTheme()
                showBoostDetailTips()
            }
        )
    }

    /**
     * The flow's errors are swallowed by catch. Only a non-blank iconUrl overwrites
     * UrlConfig.shareImageUrl, so a null config or a blank URL keeps the earlier value.
     */
    private fun getShareConfig() {
        CoroutineScope(Dispatchers.Main).launch {
            GlobalRepository()
                .getShareConfig()
                .catch {
                    // errors are ignored
                }
                .collect {
                    if (it?.iconUrl?.isNotBlank() == true) {
                        UrlConfig.shareImageUrl = it?.iconUrl!!
                    }
                }
        }
    }

    /**
     * Only acts when the device cannot use a double channel: it asks BriroRexState to turn it off
     * and clears the stored permission flag. Capable devices keep their current setting.
     */
    private fun checkDoubleChannel() {
        if (!BoosterUtils.isDeviceCanDoubleChannel(this)) {
            BriroRexState.requestDoubleChannel(false)
            AppPreferences.instance.isHasDualChannelPermission = false
        }
    }

    override fun onCreate(bundle: Bundle?) {
        PushManager.attachActivity(this)
        super.onCreate(bundle)
        val app = BaseApplication.instance
        app.onMainActLoaded(this)
        // When the launching intent has no data URI, link is null and is still handed to
        // DeepLinkRouter.
        val link = intent?.data?.toString()
        DeepLinkRouter.openDeepLink(this, link)
    }

    /**
     * The fragment currently shown. It stays null until the first switchFragment call, and that
     * call only adds a fragment without hiding anything.
     */
    private var currentFragment: Fragment? = null

    /**
     * Indexes 0, 1 and 2 are the game, discover and mine tabs. These match the click handlers,
     * updateTabIcons and the values of BriroRexState.progress.
     */
    private var fragments: List<Fragment> = emptyList()

    private fun initFragments() {
        // Each module may return null; a blank Fragment takes its place, so the list always holds
        // three entries and tab indexes stay valid.
        val myGame = MyGameActions.getMyGameFragment(this) ?: Fragment()
        val discover = DiscoveryActions.getDiscoveryFragment(this) ?: Fragment()
        val mine = UserRouter.getUserFragment(this) ?: Fragment()
        fragments = listOf(myGame, discover, mine)
    }

    private fun initCoreModule() {
        MyGameActions.initMyGame(this)
    }

    /**
     * Holds the boost-detail tips dialog, so showBoostDetailTips does not stack a second one and
     * ended can dismiss it.
     */
    private var boostTipsDialog: Dialog? = null


    override fun prepared(boosterId: Long){
        super.prepared(boosterId)
    }

    override fun started(boosterId: Long){
        super.started(boosterId)
    }
    override fun connecting(boosterId: Long, state: Int, count: Int){
        super.connecting(boosterId, state, count)
    }
    override fun errored(boosterId: Long, error: BoosterError, throwable: Throwable?){
        super.errored(boosterId, error, throwable)
    }
    override fun reloadStarted(boosterId: Long){
        super.reloadStarted(boosterId)
    }

    override fun stopped(boosterId: Long, report: BoosterReport?){
        super.stopped(boosterId, report)
    }
    override fun timeUpdated(boosterId: Long, time: Long, pingInfo: PingInfo){
        super.timeUpdated(boosterId, time, pingInfo)
    }
    override fun tipsReceived(boosterId: Long, tips: BoosterTips){
        super.tipsReceived(boosterId, tips)
    }

    /**
     * When boosting ends, any open tips dialog is dismissed; if none was ever created, this does
     * nothing.
     */
    override fun ended() {
        boostTipsDialog?.dismiss()
    }

    override fun onBoostPrepared(boostId: Long, packageName: String) {
        super.onBoostPrepared(boostId, packageName)
    }

    override fun onBoostStart(boostId: Long, packageName: String) {
        super.onBoostStart(boostId, packageName)
    }
    override fun onBoostConnecting(
        boostId: Long,
        packageName: String,
        state: Int,
        count: Int
    ) {
        super.onBoostConnecting(boostId, packageName, state, count)
    }

    override fun onBoostError(
        boostId: Long,
        packageName: String,
        isRetry: Boolean,
        error: BoosterError,
        message: String?,
        throwable: Throwable?
    ) {
        super.onBoostError(boostId, packageName, isRetry, error, message, throwable)
    }

    override fun onBoostReloadStart(boostId: Long, packageName: String) {
        super.onBoostReloadStart(boostId, packageName)
    }

    override fun onBoostStop(boostId: Long, packageName: String, report: BoosterReport?) {
        super.onBoostStop(boostId, packageName, report)
    }

    override fun onBoostTimeUpdate(boostId: Long, packageName: String, time: Long, pingInfo: PingInfo) {
        super.onBoostTimeUpdate(boostId, packageName, time, pingInfo)
    }

    override fun onBoosterTips(boostId: Long, packageName: String, tips: BoosterTips) {
        super.onBoosterTips(boostId, packageName, tips)
    }

    override fun onNetworkChange(isAvailable: Boolean, isWifi: Boolean) {
        super.onNetworkChange(isAvailable, isWifi)
    }
    override fun onStopping(boosterId: Long, packageName: String){
        super.onStopping(boosterId, packageName)
    }

    private fun registerPackageReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a "package:" data URI, and an IntentFilter with actions but no
        // data scheme does not match intents that have data.
        filter.addDataScheme("package")
        registerReceiver(appInstallReceiver, filter)
        isReceiverRegistered = true
    }

    /**
     * Each tab container switches to its fragment and recolours the boosting window; the mine tab
     * uses a different colour from the other two.
     */
    private fun bindClickListeners() {
        findViewById<FrameLayout>(R.id.frame_container_game).setOnClickListener {
            switchFragment(0)
            findViewById<BoostingWindowView>(R.id.main_boosting_window).setBackgroundResource(com.zenlelix.rocket.gp.R.color.GB_Backround)
        }

        findViewById<FrameLayout>(R.id.frame_container_discover).setOnClickListener {
            switchFragment(1)
            findViewById<BoostingWindowView>(R.id.main_boosting_window).setBackgroundResource(com.zenlelix.rocket.gp.R.color.GB_Backround)
        }

        findViewById<FrameLayout>(R.id.frame_container_mine).setOnClickListener {
            switchFragment(2)
            findViewById<BoostingWindowView>(R.id.main_boosting_window).setBackgroundResource(com.zenlelix.rocket.gp.R.color.GB_Extension_ShadowBackground_White_2)
        }

        // observeForever is not tied to the activity lifecycle, so onDestroy removes these two
        // observers by hand. progress, observed with this as owner, is removed automatically.
        BriroRexState.needShowRedPoint.observeForever(needShowRedPointObserver)
        TicketService.instance.unreadCount.observeForever(messageCountObserver)

        BriroRexState.progress.observe(this) {
            // The progress value is used directly as a tab index; values outside 0..2 are ignored
            // by switchFragment.
            switchFragment(it)
        }

        AppUtils.registerAppStatusChangedListener(unregisterObserver())

        BriroRex.addGameBoosterListener(this)
    }


    /**
     * Shows only when "kill_by_lowmemory" is true and "backgroundkill_dialog" is not false; the
     * latter defaults to true. Either button stores the inverse of the check box, so ticking it
     * writes false and stops the dialog from showing again. Confirm also opens the guide URL.
     */
    private fun showKillByLowMemoryDialog() {
        //查看加速被后台杀死弹窗
        val host = MmkvStore.instance.defaultMmkv
        val isKillByLowMemory = host.getBoolean("kill_by_lowmemory", false)
        val isBackgroundKillByLowMemory =
            host.getBoolean("backgroundkill_dialog", true)
        if (isKillByLowMemory && isBackgroundKillByLowMemory) {
            val title: String = AppStrings.getFormattedString(com.zenlelix.rocket.gp.R.string.alertAvoidKillTitle)
            val content: String = AppStrings.getFormattedString(com.zenlelix.rocket.gp.R.string.alertAvoidKillContent)
            val ok: String = AppStrings.getFormattedString(com.zenlelix.rocket.gp.R.string.alertAvoidKillButtonTextOK)
            val cancel: String =
                AppStrings.getFormattedString(com.zenlelix.rocket.gp.R.string.alertAvoidKillButtonTextCancel)
            val radioText = AppStrings.getFormattedString(com.zenlelix.rocket.gp.R.string.alertAvoidKillRadioButtonText)
            DialogHelper.showCheckDialog(this,
                title,
                content,
                ok,
                cancel,
                false,
                radioText,
                confirmUnit = { isCheck ->
                    host.putBoolean("backgroundkill_dialog", !isCheck)
                    openUrl(this, UrlConfig.avoidKillGuideUrl)
                },
                cancelUnit = { isCheck ->
                    host.putBoolean("backgroundkill_dialog", !isCheck)
                })
        }
    }

    /**
     * Runs on every onStart but shows at most once: notifications must be off, openTimes must be
     * above 1, the policy must be agreed, and the shown flag must be unset. The flag is set right
     * after showing, whichever button is pressed. Any exception is swallowed.
     */
    private fun showNotificationPermissionDialog() {
        try {
            val isEnabled: Boolean = SystemUtils.areNotificationsEnabled(this)
            if (!isEnabled && AppPreferences.instance.openTimes > 1 && AppPreferences.instance.isAgreedPolicy) {
                if (!AppPreferences.instance.isHasShowNotificationTipsDialog) {
                    val title = getString(com.zenlelix.rocket.gp.R.string.alertNotificationPermissionTitle)
                    val content = getString(com.zenlelix.rocket.gp.R.string.alertNotificationPermissionContent)
                    val ok = getString(com.zenlelix.rocket.gp.R.string.alertNotificationPermissionButtonTextOK)
                    val cancel =
                        getString(com.zenlelix.rocket.gp.R.string.alertNotificationPermissionButtonTextCancel)
                    DialogHelper.showMessageDialog(this, title, content, ok, cancel, {
                        //to notification setting page
                        SystemUtils.openNotificationSettings(this)
                    })
                    AppPreferences.instance.isHasShowNotificationTipsDialog = true
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reached through the AppStatusListener background action. The first-show flag is cleared
     * before the dialog appears, so it shows once. It also needs the first-open flag and an active
     * boost, and shows only if the top activity is a live MainActivityV2.
     */
    private fun showBoostDetailTips() {
        val isShow = AppPreferences.instance.isKeyFirstShowOpenBoostDetailTips
        if (isShow) {
            val firstOpen = AppPreferences.instance.isKeyFirstOpenBoostDetail
            if (firstOpen && BriroRex.isBooster()) {
                if (boostTipsDialog == null || boostTipsDialog?.isShowing == false) {
                    val context = getTopActivity()
                    if (context is MainActivityV2 && !context.isFinishing && !context.isDestroyed) {
                        AppPreferences.instance.isKeyFirstShowOpenBoostDetailTips = false
                        val tipsView =
                            LayoutInflater.from(context)
                                .inflate(com.zenlelix.rocket.gp.R.layout.layout_boost_detail_tips, null)
                        boostTipsDialog = DialogHelper.showCustomDialog(context, tipsView, com.zenlelix.rocket.gp.R.style.FullScreenTranslucentDialog)
                        boostTipsDialog?.apply {
                            // Back cannot close the dialog; only a tap on the tips view does, and
                            // ClickThrottle drops taps that come too quickly.
                            setCancelable(false)
                        }
                        tipsView.setOnClickListener {
                            if (ClickThrottle.isFastClick()) {
                                return@setOnClickListener
                            }
                            boostTipsDialog?.dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * All three icons are cleared first, so exactly one is selected for 0..2; any other position
     * leaves none selected.
     */
    private fun updateTabIcons(position: Int) {
        findViewById<ImageView>(R.id.iv_game).isSelected = false
        findViewById<ImageView>(R.id.iv_discover).isSelected = false
        findViewById<ImageView>(R.id.iv_mine).isSelected = false
        when (position) {
            0 -> findViewById<ImageView>(R.id.iv_game).isSelected = true
            1 -> findViewById<ImageView>(R.id.iv_discover).isSelected = true
            2 -> findViewById<ImageView>(R.id.iv_mine).isSelected = true
        }
    }

    /**
     * Returns early when the position is out of range or already shown. The fragment is added
     * under its index as tag if it is not already present. Going from tab 0 to tab 2 the first
     * time, "2" is added in one transaction, then 0 is hidden and 2 shown in another. Exceptions
     * are only printed.
     */
    private fun switchFragment(position: Int) {
        try {
            if (fragments.isEmpty() || position < 0 || position >= fragments.size) return
            val target = fragments[position]
            if (currentFragment == target) return

            updateTabIcons(position)

            // 确保碎片已添加
            if (!target.isAdded && supportFragmentManager.findFragmentByTag(position.toString()) == null) {
                supportFragmentManager.beginTransaction()
                    .add(com.zenlelix.rocket.gp.R.id.frame_container_main, target, position.toString())
                    .commitAllowingStateLoss()
            }

            // nothing to hide yet
            if (currentFragment == null || currentFragment == target) {
                currentFragment = target
                return
            }

            supportFragmentManager.beginTransaction()
                .hide(currentFragment ?: throw NullPointerException())
                .show(target)
                .commitAllowingStateLoss()

            currentFragment = target
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The badge is visible when the unread count is above 0 or needShowRedPoint is true. A null
     * count counts as 0 and a null flag as false, so the badge is gone when both sources are
     * unset.
     */
    private fun registerObserver() {
        val countFlag = TicketService.instance.unreadCount.value ?: 0L
        val boostCount = BriroRexState.needShowRedPoint.value

        if (countFlag > 0 || boostCount == true) {
            findViewById<View>(R.id.view_message_tips).visible()
        } else {
            findViewById<View>(R.id.view_message_tips).gone()
        }
    }

    private fun unregisterObserver(): AppStatusListener {
        return lazyTaskScope.value
    }

    private fun getProgressBar() {
        AppActions.checkUpdate(this)
    }

    /**
     * Runs before initFragments, so initMyGame is called before the game fragment is requested.
     */
    private fun initHeader() {
        getProgressBar()
        initCoreModule()
        UserRouter.getOfficialMessage()
        PrivacyDialogManager.registerUpdateObserver()
    }

    override fun onStart() {
        super.onStart()
        showNotificationPermissionDialog()
    }

    /**
     * Each item released here matches one registered in initViews: the receiver, the two forever
     * observers, the app status listener and the booster listener.
     */
    override fun onDestroy() {
        if (isReceiverRegistered) {
            unregisterReceiver(appInstallReceiver)
            isReceiverRegistered = false
        }
        BriroRexState.needShowRedPoint.removeObserver(needShowRedPointObserver)
        TicketService.instance.unreadCount.removeObserver(messageCountObserver)
        ImagePainterView.getInstance().release()

        // Passes the same instance that was registered.
        AppUtils.unregisterAppStatusChangedListener(unregisterObserver())

        BriroRex.removeGameBoosterListener(this)

        super.onDestroy()
    }

    /**
     * Volatile because the Timer thread resets the flag while the main thread reads it.
     */
    @Volatile
    private var isExitPending = false

    /**
     * The first press shows a toast and sets the flag, and a one-shot timer clears it after 2000
     * ms and then cancels its own thread. A second press inside that window finishes the activity
     * and calls App.exitApp.
     */
    override fun onBackPressed() {
        if (!isExitPending) {
            val tip = AppStrings.getFormattedString(com.zenlelix.rocket.gp.R.string.toastSystemBackFirst)
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show()
            isExitPending = true
            val timer = Timer()
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    isExitPending = false
                    this.cancel()
                    timer.cancel()
                }
            }
            timer.schedule(timerTask, 2000L)
        } else {
            finish()
            App.exitApp()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed to all three fragments, including hidden ones and blank
        // placeholders, whichever one started the request.
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return the new intent rather than the one that first
        // launched the activity.
        setIntent(intent)
        val link = intent?.data?.toString()
        DeepLinkRouter.openDeepLink(this, link)
    }

    override fun onResume() {
        super.onResume()
        // User info is refreshed on every resume, including when returning from another screen.
        UserRouter.getUserDataInterface().refreshUserInfo()
    }
}
