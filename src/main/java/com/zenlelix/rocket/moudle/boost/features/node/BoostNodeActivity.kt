/*
 * Shows the list of booster nodes for one game and lets the user pick a node or turn on automatic
 * node choice. The activity reads the game id and app id from its intent and subscribes to
 * BoostNodeViewModel. Every state change requests a model build from NodeEpoxyController, which
 * reads the state back and calls showNodeSwitchDialog when an item is tapped. After each
 * successful load a coroutine refreshes the nodes again ten seconds later, so the list keeps
 * reloading while the screen is open. The auto-boost switch state is passed into every refresh,
 * and choosing a node or turning auto boost on closes the activity.
 */
package com.zenlelix.rocket.moudle.boost.features.node

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.AsyncEpoxyController
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.mvrx.MvRxView
import com.airbnb.mvrx.Success
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.makeInvisible
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeReference

class BoostNodeActivity : CommonBaseActivity(), MvRxView, BoosterLogListener {
    /**
     * Captures the generic type so the Kodein lookup below can resolve the
     * ViewModelProvider.Factory binding.
     */
    class FactoryTypeToken : TypeReference<ViewModelProvider.Factory>()
    companion object {
        fun launch(context: Context, gameId: Long, packageName: String?) {
            // Returns without starting anything when no activity can be found behind the given
            // context.
            val act = context.scanForActivity() ?: return
            val intent = Intent(context, BoostNodeActivity::class.java)
            intent.putExtra("gameId", gameId)
            intent.putExtra("appId", packageName)
            act.startActivityWithPath(intent)
        }
    }

    /**
     * Set from the intent in initData, where a missing extra becomes 0, and read by
     * NodeEpoxyController for tracking.
     */
    internal var gameId: Long? = 0L

    private var appId: String? = null

    private val viewModeFactory by BaseApplication.instance.kodein.Instance(
        TT(FactoryTypeToken()), null
    )

    /**
     * Lazy, so the view model is created only on first use; the controller reads its state through
     * withState.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this, viewModeFactory)[BoostNodeViewModel::class.java]
    }

    private lateinit var recyclerView: EpoxyRecyclerView

    private val epoxyController: AsyncEpoxyController by lazy {
        NodeEpoxyController(this)
    }

    /**
     * Holds the delayed auto-refresh. It is cancelled before any new refresh starts and in
     * onDestroy, so at most one timer is pending.
     */
    private var pendingJob: Job? = null

    private fun initData() {
        gameId = intent.getLongExtra("gameId", 0)
        appId = intent.getStringExtra("appId")
        // Runs on every state change. Only a Success hides the loading area and schedules the next
        // silent refresh, while every state triggers a rebuild through postInvalidate.
        viewModel.subscribe {
            when (it.request) {
                is Success<*> -> {
                    findViewById<LinearLayout>(R.id.loading_area)?.makeInvisible()
                    pendingJob?.cancel()
                    // Reload the node list after 10 seconds without showing the loading area
                    pendingJob = CoroutineScope(Dispatchers.Main).launch {
                        delay(10_000)
                        applyLoading(false)
                    }
                }
                else -> {}
            }
            postInvalidate()
        }
    }

    private fun initAutoBoostSwitch() {
        // The checked value b is sent as is_cancel. Checking goes through confirmAutoBoostOff,
        // while unchecking writes the stored flag only when it differs: for example, a stored true
        // with b false turns auto boost off and rebuilds the list.
        findViewById<SwitchMaterial>(R.id.switch_auto_boost)?.setOnCheckedChangeListener { _, b ->
            val gameId = gameId ?: BriroRex.boosterGameId()
            val aiBooster = BriroRex.isAiBooster(gameId)
            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("AutoNode")
                setIdentify(appId)
                putParam("boosterID", gameId.toString())
                putParam("is_cancel", b)
            }.trackPerform()
            if (b) {
                confirmAutoBoostOff()
            } else if (aiBooster != b) {
                BriroRex.setAiBooster(b)
                postInvalidate()
            }
        }
        // Lets the booster call ended, which closes this screen; the listener is removed in
        // onDestroy.
        BriroRex.addGameBoosterListener(this)
    }

    override fun getScreenUrl(): String {
        // The game id is appended as text, so an id of 42 gives the node list path followed by 42.
        return PagePaths.boostingNodeListPath + gameId
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setController(epoxyController)
    }

    private fun initViews2() {
        setBackIcon(R.drawable.ic_gb_close)
        setRightIcon(R.drawable.ic_gb_refresh)
        setRightIconVisibility(View.VISIBLE)

        recyclerView = findViewById(R.id.nodeErv)
        setupRecyclerView()
        // Sets the switch from the stored flag before initAutoBoostSwitch attaches its listener,
        // so this first value fires neither tracking nor the confirm dialog. It also runs before
        // applyLoading reads the switch for the first request.
        updateAutoBoostSwitch()
        applyLoading()
    }

    override val mvrxViewId: String
        get() = toString()

    override fun invalidate() {
        epoxyController.requestModelBuild()
    }

    override fun onRightIconClick(view: View) {
        // A manual refresh shows the loading area and resets the pending auto-refresh timer.
        applyLoading()
    }

    override fun initViews() {
        initData()
        initViews2()
        initAutoBoostSwitch()
        sendPageView()
    }

    override fun onDestroy() {
        // Stops queued model builds, the refresh timer and booster callbacks before the activity
        // is torn down.
        epoxyController.cancelPendingModelBuild()
        pendingJob?.cancel()
        BriroRex.removeGameBoosterListener(this)
        super.onDestroy()
    }

    override fun ended() {
        finish()
    }

    override fun getTitleText(): String {
        return getString(R.string.nodeListPageTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.boost_activity_node
    }

    private fun trackDialogView() {
        EventBuilder().apply {
            setPath(getScreenUrl())
            setAction("OtherView")
            setType("NodeDialog")
            setIdentify(appId)
        }.trackImpl()
    }

    internal fun showNodeSwitchDialog(bean: BoosterNodeBean?) {
        // Applies the chosen node, tracks the click, closes the screen and marks the first-time
        // dialog as shown, so later switches skip the dialog.
        val function: () -> Unit = {
            bean?.let { BriroRex.setNodeName(it.name) }
            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("OtherClick")
                setType("NodeDlgClick")
                setIdentify(appId)
                putParam("boosterID", gameId?.toString())
            }.trackClick()
            finish()
            AppPreferences.isKeyFirstShowSwitchNodeDialog = false
        }

        // Only the first switch asks for confirmation. No cancel action is passed, so cancelling
        // leaves the node and the flag unchanged.
        if (AppPreferences.isKeyFirstShowSwitchNodeDialog) {
            val content = StringResHelper.getFormattedString(R.string.alertNodeListChangeNodeContent)
            val okText = StringResHelper.getFormattedString(R.string.alertNodeListChangeButtonTextOk)
            val cancelText = StringResHelper.getFormattedString(R.string.alertNodeListChangeButtonTextCancel)
            DialogHelper.showMessageDialog(
                this,
                null,
                message = content,
                confirmText = okText,
                cancelText = cancelText,
                confirmUnit = function
            )
            trackDialogView()
        } else {
            function()
        }
    }

    private fun applyLoading(loading: Boolean = true) {
        // Cancelling first keeps the scheduled refresh from firing on top of this request.
        pendingJob?.cancel()
        if (loading) {
            findViewById<LinearLayout>(R.id.loading_area).visible()
        }
        val sw = findViewById<SwitchMaterial>(R.id.switch_auto_boost)
        // The current switch state is passed to the refresh, and a missing switch counts as off.
        viewModel.refreshNodes(sw?.isChecked == true)
    }

    private fun updateAutoBoostSwitch() {
        val gameId = gameId ?: BriroRex.boosterGameId()
        val aiBooster = BriroRex.isAiBooster(gameId)
        findViewById<SwitchCompat>(R.id.switch_auto_boost)?.let { sw ->
            sw.isChecked = aiBooster
        }
    }

    private fun confirmAutoBoostOff() {
        // Turns auto boost on, closes the screen and marks the dialog as shown, so the next time
        // this applies directly.
        val function: () -> Unit = {
            BriroRex.setAiBooster(true)
            finish()
            AppPreferences.isKeyFirstShowAutoBoostDialog = false
        }

        if (!AppPreferences.isKeyFirstShowAutoBoostDialog) {
            function.invoke()
        } else {
            DialogHelper.showMessageDialog(
                this,
                null,
                message = StringResHelper.getFormattedString(R.string.tap_booster_open_auto_boost_title),
                confirmText = StringResHelper.getFormattedString(R.string.alertNodeListChangeButtonTextOk),
                cancelText = StringResHelper.getFormattedString(R.string.alertNodeListChangeButtonTextCancel),
                confirmUnit = function,
                cancelUnit = {
                    findViewById<SwitchMaterial>(R.id.switch_auto_boost)?.let {
                        // Unchecking re-enters the switch listener with false. That tracks another
                        // event and writes the flag only if the stored value is not already false.
                        it.isChecked = false
                    }
                }
            )
        }
    }
}
