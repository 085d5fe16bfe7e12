package com.zenlelix.rocket.moudle.boost

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.EngineTest
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.commonlibrary.router.ShareListener
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.boost.activity.BoostActivity
import com.zenlelix.rocket.moudle.boost.boostwindow.BoostWindowActivity
import com.zenlelix.rocket.moudle.boost.features.netcheck.NetworkCheckActivity
import com.zenlelix.rocket.moudle.boost.features.node.BoostNodeActivity
import com.zenlelix.rocket.moudle.boost.features.region.RegionListActivity
import com.zenlelix.rocket.moudle.boost.features.share.ShareActivity
import com.zenlelix.rocket.moudle.boost.ping.NetCheck
import com.zenlelix.rocket.moudle.boost.ping.core.NetworkPinger
import com.zenlelix.rocket.social.SocialSdk
import com.zenlelix.rocket.social.handler.wx.WXCallbackActivity
import com.zenlelix.rocket.social.model.PlatformType
import com.zenlelix.rocket.social.platform.PlatConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

/** The boost screens' jobs, from the app's start: the user agrees, the app's modules and the engine run, the game list is in. */
class BoostScreensTest : EngineTest() {

    /** The boost page's ring turns for ever: frames come only as [runningFor] moves the clock, so that idle() ends. */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    private val screens = mutableListOf<ActivityController<*>>()
    private var dualChannel: Boolean? = null

    /** The screens close, so that the boost page's ring stops before frames run by themselves again. */
    @After
    fun asBefore() {
        screens.reversed().forEach { it.destroy() }
        ShadowChoreographer.setPaused(false)
        AppPreferences.setRegionValue(102, 0)
        ShadowDialog.getLatestDialog()?.dismiss() // the app shows no dialog while one it showed is up
        dualChannel?.let { BriroRexState.doubleChannelEnabled.value = it }
        thread { BoosterRepository.deleteGameNode(101) }.join() // auto node again
    }

    private fun appStarted(): Activity {
        val activity = startEngine()
        val games: GameRepository by BaseApplication.instance.kodein.instance()
        runBlocking { games.updateGameList(true) } // as My Games does at start
        return activity
    }

    /** The screen that [from] opened last, running. */
    private inline fun <reified T : Activity> opened(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).also { screens += it }.setup().get().also { idle() }
    }

    /** Waits as [waitFor] does, while the main looper's clock runs on, as a device's does, for the screens' animations and delays. */
    private fun runningFor(seconds: Int, done: () -> Boolean) =
        waitFor(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The game [pkg] boosted from its button's window, then its boost page opened, as the notification does, showing it connected. */
    private fun boostPage(pkg: String = "com.example.starfall", gameId: Long = 101): BoostActivity {
        val activity = appStarted()
        BoostActions.openBoostWindowByPkg(activity, pkg, tapBox = false)
        opened<BoostWindowActivity>(activity)
        started()
        while (shadowOf(activity).nextStartedActivity != null) Unit // the game itself was opened too
        BoostActions.goToBoostPage(activity, gameId, false)
        val page = opened<BoostActivity>(activity)
        val title = page.findViewById<TextView>(R.id.boost_detail_game_title)
        assertTrue(runningFor(10) { page.findViewById<View>(R.id.frag_acc_connected_container).visibility == View.VISIBLE && title.text.isNotEmpty() })
        return page
    }

    /** Confirms the dialog on top; it answers once the clock runs on. */
    private fun confirm() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runningFor(5) { !dialog.isShowing }
    }

    /** The list's rows that show [text], and that text. */
    private fun RecyclerView.rows(text: Int) = children.mapNotNull { row -> row.findViewById<TextView>(text)?.let { row to it.text.toString() } }.toList()

    @Test
    fun boostWindowLoadsToTheEndAndCloses() {
        val activity = appStarted()
        BoostActions.openBoostWindowByPkg(activity, "com.example.starfall", tapBox = false)
        val window = opened<BoostWindowActivity>(activity)
        started()
        assertEquals("Start 101", events.last())
        assertTrue(runningFor(10) { window.isFinishing })
        val text = window.findViewById<TextView>(R.id.boost_window_game_boosting_progress_text).text.toString()
        assertTrue(text, text.contains("100"))
    }

    @Test
    fun boostPageShowsTheGameAndStopsOnConfirm() {
        val page = boostPage()
        assertEquals("Starfall Arena", page.findViewById<TextView>(R.id.boost_detail_game_title).text.toString())
        page.findViewById<View>(R.id.boost_stop_btn).performClick()
        idle()
        assertTrue(events.none { it == "Stop" })
        confirm()
        assertTrue(runningFor(20) { events.contains("Stop") })
        assertTrue(page.isFinishing)
    }

    @Test
    fun nodeListPutsTheCurrentNodeFirstThenTheFastestAndPinsThePickedOne() {
        val page = boostPage()
        val current = BriroRex.getNodeName()
        page.findViewById<View>(R.id.act_boost_open_node_switch).performClick()
        val nodes = opened<BoostNodeActivity>(page)
        val list = nodes.findViewById<RecyclerView>(R.id.nodeErv)
        assertTrue(runningFor(10) { list.rows(R.id.item_node_name).size == 3 })
        // echo delays on the local nodes: jp-1 5 ms, sg-1 40 ms, hk-1 90 ms
        val shown = mapOf("jp-1" to "Japan-Tokyo Tokyo 1", "sg-1" to "Singapore-Singapore Singapore 1", "hk-1" to "China-Hong Kong Hong Kong 1")
        val expected = (listOf(current) + (listOf("jp-1", "sg-1", "hk-1") - current)).map { shown[it] }
        assertEquals(expected, list.rows(R.id.item_node_name).map { it.second })
        nodes.findViewById<SwitchMaterial>(R.id.switch_auto_boost).performClick() // auto node off: the other nodes can be picked
        Thread.sleep(600) // a user's next tap comes after ClickThrottle's 500 ms
        runningFor(1) { false } // the list is built again with the other nodes enabled
        list.rows(R.id.item_node_name).last().first.performClick()
        confirm()
        assertTrue(nodes.isFinishing)
        val picked = (listOf("jp-1", "sg-1", "hk-1") - current).last()
        assertTrue(runningFor(20) { BriroRex.getNodeName() == picked })
    }

    @Test
    fun regionChoiceIsSavedAndOpensTheBoostPageOfThatRegion() {
        AppPreferences.setRegionValue(102, 102) // the user's earlier choice, so the window boosts at once
        val page = boostPage("com.example.riftracers", 102)
        page.findViewById<View>(R.id.boost_open_region_list).performClick()
        val regions = opened<RegionListActivity>(page)
        val list = regions.findViewById<RecyclerView>(R.id.boost_region_list)
        assertTrue(runningFor(5) { list.childCount == 2 })
        assertEquals(setOf("Global", "Asia"), list.rows(R.id.item_region_list_region_name).map { it.second }.toSet())
        list.rows(R.id.item_region_list_region_name).first { it.second == "Asia" }.first.performClick()
        assertEquals(103L, AppPreferences.getRegionValue(102))
        assertTrue(runningFor(5) { regions.isFinishing })
        val next = shadowOf(regions).nextStartedActivity
        assertEquals(BoostActivity::class.java.name, next.component?.className)
        assertEquals(103L, next.getLongExtra("gameId", 0))
    }

    /** A second region tapped while the sheet slides out changes nothing: the first choice is saved and its boost page opens once. */
    @Test
    fun aSecondRegionTapWhileTheSheetClosesIsIgnored() {
        AppPreferences.setRegionValue(102, 102)
        val page = boostPage("com.example.riftracers", 102)
        page.findViewById<View>(R.id.boost_open_region_list).performClick()
        val regions = opened<RegionListActivity>(page)
        val list = regions.findViewById<RecyclerView>(R.id.boost_region_list)
        assertTrue(runningFor(5) { list.childCount == 2 })
        listOf("Asia", "Global").forEach { name -> list.rows(R.id.item_region_list_region_name).first { it.second == name }.first.performClick() }
        assertEquals(103L, AppPreferences.getRegionValue(102))
        assertTrue(runningFor(5) { regions.isFinishing })
        runningFor(1) { false }
        assertEquals(103L, shadowOf(regions).nextStartedActivity.getLongExtra("gameId", 0))
        assertEquals(null, shadowOf(regions).nextStartedActivity)
    }

    @Test
    fun helperSheetTurnsOnTheDualChannelAfterConfirming() {
        val page = boostPage()
        page.findViewById<View>(R.id.act_boost_detail_helper).performClick()
        val found = { page.supportFragmentManager.findFragmentByTag("boostHelperDialogFragment") as DialogFragment? }
        assertTrue(runningFor(5) { found()?.view != null })
        val switch = found()!!.requireView().findViewById<SwitchMaterial>(R.id.switch_open_double)
        dualChannel = BriroRexState.doubleChannelEnabled.value
        switch.performClick()
        confirm()
        assertTrue(runningFor(5) { switch.isChecked })
        assertEquals(BoosterMode.SmartDoubleChannel, BriroRex.getBoosterMode())
    }

    @Test
    fun networkCheckReachesItsConclusion() {
        val page = boostPage()
        page.findViewById<View>(R.id.act_boost_view_network_check).performClick()
        val check = opened<NetworkCheckActivity>(page)
        // The system hands the Wi-Fi and cellular networks that the node's pingers request to them, as a device does.
        val cm = check.getSystemService(ConnectivityManager::class.java)
        val pingers = { shadowOf(cm).networkCallbacks.filterIsInstance<NetworkPinger.PingNetworkCallback>() }
        val given = mutableSetOf<NetworkPinger.PingNetworkCallback>() // each run makes new pingers: only those are handed the network
        val networksGiven = { assertTrue(runningFor(10) { (pingers() - given).size == 2 }); (pingers() - given).forEach { it.onAvailable(cm.activeNetwork!!); given += it } }
        networksGiven()
        val state = check.findViewById<View>(R.id.act_tv_check_state)
        val conclusion = check.findViewById<TextView>(R.id.act_tv_check_result)
        assertTrue(runningFor(60) { state.visibility == View.GONE && conclusion.text.isNotEmpty() })
        check.findViewById<View>(R.id.act_tv_check_again).performClick()
        assertEquals(View.VISIBLE, state.visibility)
        networksGiven()
        assertTrue(runningFor(60) { state.visibility == View.GONE })
        check.finish() // the user leaves: the check lets go of the engine's listeners
    }

    @Test
    fun backDuringANetworkCheckAsksFirstAndConfirmingLeaves() {
        val page = boostPage()
        page.findViewById<View>(R.id.act_boost_view_network_check).performClick()
        val check = opened<NetworkCheckActivity>(page) // the node's pingers wait for their networks: the check runs on
        check.onBackPressed()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing && !check.isFinishing)
        confirm()
        assertTrue(check.isFinishing)
    }

    @Test
    fun networkCheckWithNoNetworkOnlyToasts() {
        val page = boostPage()
        val cm = page.getSystemService(ConnectivityManager::class.java)
        val lost = ShadowNetwork.newInstance(1)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(lost) } // the device's Wi-Fi and cellular go down
        runningFor(1) { false }
        page.findViewById<View>(R.id.act_boost_view_network_check).performClick()
        idle()
        assertEquals(page.getString(R.string.boost_networkerror), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(page).nextStartedActivity)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(lost) }
    }

    /**
     * The boost page hides its share icon on this build's io channel: the sheet comes by the router action, as the web page's share asks for it.
     * Its cancel answers the caller; with WeChat set up (this channel sets up no share platform), WeChat gets the app's own card, built from the app's icon.
     */
    @Test
    fun shareSheetCancelsOrSharesTheAppsCardAndAnswersTheCaller() {
        val activity = startEngine()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        SocialSdk.init(app, PlatConfig(PlatformType.WECHAT, "WECHAT_APP_ID"))
        val heard = mutableListOf<String>()
        listOf(R.id.share_list_cancel_text, R.id.share_list_wechat).forEachIndexed { i, choice ->
            BoostActions.openShareActivity(activity, extra = ShareExtra("101"), listener = object : ShareListener {
                override fun onShareSuccess() { heard += "shared" }
                override fun onShareFailure() { heard += "failed" }
                override fun onShareCancel() { heard += "cancelled" }
            })
            val share = opened<ShareActivity>(activity)
            val sheet = share.findViewById<View>(R.id.share_list_bg_ll)
            assertTrue(runningFor(5) { sheet.isShown && sheet.translationY == 0f })
            Thread.sleep(600) // after ClickThrottle's 500 ms
            runningFor(1) { false } // the sheet's choices answer once it has slid in
            share.findViewById<View>(choice).performClick()
            if (choice == R.id.share_list_wechat) {
                val sent = shadowOf(app).nextStartedActivity
                assertEquals(listOf("com.tencent.mm", UrlConfig.appUrl), listOf(sent.`package`, sent.getStringExtra("wx_webpage_url")))
                assertTrue(sent.getByteArrayExtra("wx_thumb")!!.isNotEmpty())
                Robolectric.buildActivity(WXCallbackActivity::class.java, Intent().putExtra("wx_err_code", 0)).setup() // WeChat's answer: done
            }
            assertTrue(runningFor(5) { share.isFinishing && heard.size > i })
        }
        assertEquals(listOf("cancelled", "shared"), heard)
    }

    @Test
    fun autoNetCheckPingsTheCheckHostAndToastsFrom150ms() {
        val activity = appStarted()
        ShadowLog.clear()
        val slow = listOf(R.string.tap_booster_net_bad_advance_open_double_channel, R.string.tap_booster_net_bad_advance_tips).map(activity::getString)
        val tipped = { slow.any { ShadowToast.showedToast(it) } }
        BoostActions.autoCheckNet(activity)
        // the check host (the remote config's, else the fixed one), pointed at this machine: it answers well under 150 ms
        assertTrue(runningFor(20) { ShadowLog.getLogsForTag("AAAA").any { it.msg.contains("PING 127.0.0.1 (127.0.0.1)") } })
        runningFor(1) { false }
        assertTrue(!tipped())
        val tip = NetCheck::class.java.getDeclaredMethod("showTipIfHighLatency", String::class.java, String::class.java).apply { isAccessible = true }
        tip.invoke(NetCheck, "0%", "149.9") // the average's fraction is dropped
        runningFor(1) { false }
        assertTrue(!tipped())
        tip.invoke(NetCheck, "0%", "150.0")
        assertTrue(runningFor(5) { tipped() })
    }
}
