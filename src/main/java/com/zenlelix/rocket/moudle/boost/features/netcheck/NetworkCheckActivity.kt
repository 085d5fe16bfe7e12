/*
 * Opens a network diagnosis screen and hands the check to a presenter. The companion start() logs
 * the click, shows a toast and stops when neither Wi-Fi nor cellular is on, and otherwise puts the
 * connection flags, game id and title into an intent. On initViews the activity reads those extras
 * back, falling back to live device state when an extra is absent. It then starts TraceRoute's
 * network observation and passes everything to presenter.onResult. Back presses while the
 * presenter reports isChecking() ask for confirmation first.
 */
package com.zenlelix.rocket.moudle.boost.features.netcheck

import android.content.Context
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.NetworkUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.features.netcheck.listener.NetCheckListener
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import com.zenlelix.rocket.traceroute.TraceRoute

internal class NetworkCheckActivity: CommonBaseActivity() {

    companion object {
        private const val EXTRA_GAME_ID = "gameId"
        private const val EXTRA_TITLE = "titleLabel"
        private const val EXTRA_WIFI_IS_OPEN = "wifiIsOpen"
        private const val EXTRA_CELLULAR_IS_OPEN = "cellularIsOpen"

        /**
         * The click is tracked before any check, so it is logged even when the screen does not
         * open.
         */
        fun start(context: Context, wifiIsOpen: Boolean, cellularIsOpen: Boolean,
                  gameId: Long, titleLabel: String?, taptapId: String?
        ) {
            EventBuilder().apply {
                setPath(context.scanForActivity()?.getScreenUrl2())
                setAction("OtherClick")
                setType("Diagnose")
                setIdentify(taptapId)
                putParam("boosterID", gameId.toString())
                trackClick()
            }

            if (!wifiIsOpen && !cellularIsOpen) {
                ToastHelper.showShortToast(context.getString(R.string.boost_networkerror))
            } else {
                // When the context is not inside an activity, this returns silently after tracking
                // and nothing is started.
                val activity = context.scanForActivity() ?: return
                val intent = Intent(context, NetworkCheckActivity::class.java).apply {
                    putExtra(EXTRA_WIFI_IS_OPEN, wifiIsOpen)
                    putExtra(EXTRA_CELLULAR_IS_OPEN, cellularIsOpen)
                    putExtra(EXTRA_GAME_ID, gameId)
                    putExtra(EXTRA_TITLE, titleLabel)
                    putExtra("taptapId", taptapId)
                }
                activity.startActivityWithPath(intent)
            }
        }
    }

    /**
     * Nullable, and 0 until registerObserver reads the intent; getScreenUrl appends it, so a null
     * here would add the text "null" to the page path.
     */
    private var gameId: Long? = 0

    private var presenter: NetCheckListener? = null

    override fun getLayoutId() = R.layout.boost_activity_network_check

    override fun initViews() {
        getProgressBar()
        // All later calls go through the NetCheckListener interface, so presenter must be set
        // before registerObserver runs, because that method calls presenter.onResult.
        presenter = NetworkCheckViewModel(NetworkCheckPresenter(this))
        registerObserver()
        sendPageView()
    }

    override fun onRightIconClick(view: View) {
        UserRouter.openFeedbackPage(this)
    }

    private fun getProgressBar() {
        setRightIconVisibility(View.INVISIBLE)
        setRightIcon(R.drawable.ic_gb_info_center)
    }

    private fun registerObserver() {
        gameId = intent.getLongExtra(EXTRA_GAME_ID, 0L)
        val titleLabel = intent.getStringExtra(EXTRA_TITLE)
        // The defaults apply only when an extra is missing. For example, cellular counts as open
        // only if mobile data is active and a SIM card is present.
        val wifiIsOpen = intent.getBooleanExtra(EXTRA_WIFI_IS_OPEN, NetworkUtils.isWifiConnected())
        val cellularIsOpen = intent.getBooleanExtra(EXTRA_CELLULAR_IS_OPEN,
            NetworkUtils.isMobileData() && SystemUtils.hasSimCard(this@NetworkCheckActivity))
        // The same dual-channel capability flag is given to TraceRoute and to the presenter, so
        // both work from one reading.
        val isSupportDouble = BoosterUtils.isDeviceCanDoubleChannel(this@NetworkCheckActivity)
        TraceRoute.startNetworkObserve(this@NetworkCheckActivity, isSupportDouble)
        presenter?.onResult(isSupportDouble, wifiIsOpen, cellularIsOpen, gameId, titleLabel)
    }

    override fun onBackPressed() {
        if (presenter?.isChecking() == true) { // 网络检测中
            val title = getString(R.string.boost_exit_network_check_title)
            val confirmText =  getString(R.string.boost_exit_network_check_confirm)
            val cancelText = getString(R.string.boost_exit_network_check_cancel)

            // The message dialog has no title. Confirm cancels the running check and then performs
            // the normal back action. Cancel does nothing, so the check keeps running.
            DialogHelper.showMessageDialog(this, title = null, message = title,
                confirmText = confirmText, cancelText = cancelText, confirmUnit = {
                    presenter?.onCanceled()
                    super.onBackPressed()
            }, cancelUnit = {})
        } else {
            super.onBackPressed()
        }
    }

    override fun getTitleText(): String {
        return getString(R.string.boost_network_check_title)
    }

    override fun finish() {
        // Every finish, including the one that follows a back press, calls presenter.startCheck()
        // before the activity closes.
        presenter?.startCheck()
        super.finish()
    }

    override fun getScreenUrl() = PagePaths.boostingDiagnosePath + gameId
}
