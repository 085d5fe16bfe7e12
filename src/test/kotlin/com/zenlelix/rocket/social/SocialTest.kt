/*
 * Drives the app's sharing, push, statistics, debug and log screens end to end under Robolectric,
 * against a local server started once for the whole class. Each test brings the app up through
 * AppStart, either by agreeing to the privacy policy or by reaching the main screen. It then works
 * real activities and views and checks started intents, stored settings, the clipboard or what the
 * server's endpoints recorded. Much of the work finishes asynchronously, so AppStart.until polls
 * while running the main looper between checks.
 */
package com.zenlelix.rocket.social

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.component.debug.DebugActivity
import com.zenlelix.rocket.component.debug.crash.CrashLogActivity
import com.zenlelix.rocket.brirorex.log.rocketlog.NativeLogManager
import com.zenlelix.rocket.component.debug.log.ObservableScrollView
import com.zenlelix.rocket.component.debug.log.RocketLogActivity
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase
import android.content.ClipboardManager
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.social.content.ShareWebContent
import com.zenlelix.rocket.statisticslog.StatisticsManager
import com.zenlelix.rocket.statisticslog.event.StatisticsEvent
import com.zenlelix.rocket.statisticslog.oldapi.StatisticsEventLogger
import com.zenlelix.rocket.statisticslog.storage.StatisticsDatabase
import com.zenlelix.rocket.social.PlatformRegistry
import com.zenlelix.rocket.social.handler.wx.WXCallbackActivity
import com.zenlelix.rocket.social.handler.wx.WXPayCallbackActivity
import com.zenlelix.rocket.social.model.PlatformType
import com.zenlelix.rocket.social.platform.PlatConfig
import com.zenlelix.rocket.testing.AppStart
import com.zenlelix.rocket.testing.AppStart.app
import cn.leancloud.push.PushService
import con.zenlelix.rocket.push.PushManager
import localserver.LocalServer
import localserver.SocialEndpoints
import localserver.EngineEndpoints
import com.google.gson.JsonParser
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Sharing, push, statistics and the debug page, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once before any test, so the endpoint objects keep what they gathered across
            // tests; later tests therefore compare against a baseline rather than absolute counts.
            LocalServer.start()
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list; the share
     * callbacks append to it in the order the answers arrive.
     */
    private val results = mutableListOf<String>()

    /** Shares a web card from a screen as ShareActivity does (a share within 3 s of the last is dropped, so wait). */
    private fun share(type: PlatformType): Activity {
        // 3100 ms clears the 3 s window by 100 ms. shareResultCodes needs this because it shares
        // four times in a row.
        Thread.sleep(3100)
        // The shadow package manager then reports both target apps as installed.
        listOf("com.tencent.mm", "com.tencent.mobileqq").forEach {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it })
        }
        // The SDK is set up again on every share with both platforms configured, so any test can
        // share first without its own setup.
        SocialSdk.init(app, PlatConfig(PlatformType.WECHAT, "WECHAT_APP_ID"), PlatConfig(PlatformType.QQ, "QQ_APP_ID"))
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The second callback gets the code as its middle argument and records it, so a test can
        // assert the exact error code and its position.
        SocialSdk.share(screen, type, ShareWebContent("https://share.example/app", "Title", image, "https://share.example/i.png", "Text"),
            { results += "done" }, { _, code, _ -> results += "error $code" }, { results += "cancel" })
        return screen
    }

    /** WeChat's answer, as it comes back to the app. */
    private fun wechatAnswers(code: Int) {
        // Each answer arrives as a freshly built callback activity whose intent carries the code
        // under wx_err_code.
        Robolectric.buildActivity(WXCallbackActivity::class.java, Intent().putExtra("wx_err_code", code)).setup()
    }

    @Test
    fun shareToWeChatHandsOverTheCardAndItsAnswerComesBack() {
        share(PlatformType.WECHAT_CIRCLE)
        // nextStartedActivity takes the intent off the queue, so it is the one the share just
        // handed to the WeChat package.
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", sent.`package`)
        assertEquals(listOf("Title", "Text", "https://share.example/app"),
            listOf("wx_title", "wx_description", "wx_webpage_url").map { sent.getStringExtra(it) })
        // The 8x8 bitmap is expected to arrive as a byte array rather than a URL.
        assertNotNull(sent.getByteArrayExtra("wx_thumb"))
        // Code 0 is the success answer, which ends in a single "done".
        wechatAnswers(0)
        assertEquals(listOf("done"), results)
    }

    @Test
    fun shareResultCodes() {
        PlatformRegistry.handler = null // before any share, a pay answer reaches no handler and its screen closes
        assertTrue(Robolectric.buildActivity(WXPayCallbackActivity::class.java, Intent().putExtra("wx_err_code", 0)).setup().get().isFinishing)
        share(PlatformType.WECHAT)
        // Code -2 yields the first "cancel". The controller is kept so its activity can take the
        // next answer through newIntent.
        val callback = Robolectric.buildActivity(WXCallbackActivity::class.java, Intent().putExtra("wx_err_code", -2)).setup()
        share(PlatformType.WECHAT)
        // The next answer may reach the callback screen that took the last one.
        callback.newIntent(Intent().putExtra("wx_err_code", -1))
        // QQ answers come back through onActivityResult instead of a callback activity: a
        // cancelled result yields "cancel", and RESULT_OK with error_code -6 yields "error -6".
        share(PlatformType.QQ)
        SocialSdk.onActivityResult(10103, Activity.RESULT_CANCELED, null)
        share(PlatformType.QQ)
        SocialSdk.onActivityResult(10103, Activity.RESULT_OK, Intent().putExtra("error_code", -6))
        // Traced in order: -2 gives cancel, -1 gives error -1, the cancelled QQ result gives
        // cancel, and -6 gives error -6. The opening pay answer adds nothing, because no handler
        // was set.
        assertEquals(listOf("cancel", "error -1", "cancel", "error -6"), results)
    }

    @Test
    fun pushRegistersAndATappedPushOpensItsLink() {
        AppStart.agreed()
        // The server's installation list is read under its lock because the server may add to it
        // while the test reads.
        AppStart.until { synchronized(SocialEndpoints.installations) { PushManager.getInstallationId() in SocialEndpoints.installations } }
        val link = "tapboosterintl://booster/home?tab=discovery"
        // The tap carries the push payload as JSON under com.avoscloud.Data, with the link in
        // openURL.
        val tap = Intent(app, PushService.defaultPushCallback).putExtra("com.avoscloud.Data", """{"openURL":"$link"}""")
        val landing = Robolectric.buildActivity(PushService.defaultPushCallback!!, tap).setup()
        val opened = shadowOf(app).nextStartedActivity
        // Comparing pairs checks the action and the link in one assertion.
        assertEquals(Intent.ACTION_VIEW to link, opened.action to opened.dataString)
        // The push landing screen only forwards the link and then closes itself.
        assertTrue(landing.get().isFinishing)
        // The system hands the link to the app's activity that takes it: the launcher, which hands it to the main screen, on its tab.
        BriroRexState.progress.value = 0
        // resolveActivity picks the activity that takes the VIEW intent, which is then started
        // like any other screen.
        AppStart.next(AppStart.start(opened.setComponent(opened.resolveActivity(app.packageManager))))
        assertEquals(1, BriroRexState.progress.value)
        // The click is reported to the analytics receiver with its link.
        AppStart.until { EngineEndpoints.trackedEvents.any { it["#event_name"].asString == "push_click" && it.getAsJsonObject("properties")["open_url"].asString == link } }
    }

    @Test
    fun debugPageShowsVersionStoresItsSettingsAndOpensTheLogs() {
        AppStart.agreed()
        AppActions.openDebugPage(app)
        val debug = AppStart.start(shadowOf(app).nextStartedActivity) as DebugActivity
        // The label shows the SDK version behind an "SDK:" prefix.
        assertEquals("SDK:" + BriroRex.sdkVersion(), debug.findViewById<TextView>(R.id.tv_debug_sdk_version).text)
        // One click both saves the switch to the default MMKV store and reveals the log level
        // panel.
        debug.findViewById<View>(R.id.switch_debug).performClick()
        assertTrue(MmkvStore.defaultMmkv.getBoolean("key_mmkv_debug_open", false))
        assertTrue(debug.findViewById<View>(R.id.debug_level).isShown)
        // Checking a level's radio button changes the live BriroRex config, not just the view.
        debug.findViewById<RadioGroup>(R.id.debug_level_group).check(R.id.Warn)
        assertEquals(BoosterLogLevel.Warn, BriroRex.config!!.logLevel)
        // Before each click the main looper is advanced one second. The started intent is then
        // read from the debug activity's own shadow.
        listOf(R.id.btnLog to RocketLogActivity::class, R.id.btnCrash to CrashLogActivity::class).forEach { (button, screen) ->
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            debug.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, shadowOf(debug).nextStartedActivity.component!!.className)
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The same tab=discovery link as in the push test is expected to end in progress 1 here as
        // well.
        debug.findViewById<EditText>(R.id.et_input).setText("tapboosterintl://booster/home?tab=discovery")
        debug.findViewById<View>(R.id.btn_open).performClick()
        AppStart.idle()
        assertEquals(1, BriroRexState.progress.value)
    }

    @Test
    fun boostLogScreenFiltersItsSessionsAndCopiesOne() {
        AppStart.agreed()
        AppActions.openDebugPage(app)
        val debug = AppStart.start(shadowOf(app).nextStartedActivity)
        // ALL is set before the boosts are logged; the level is reset to None at the end of the
        // test.
        debug.findViewById<RadioGroup>(R.id.debug_level_group).check(R.id.ALL)
        // Three boosts as the engine logs them: one succeeds, one fails, one succeeds and then disconnects.
        listOf(9001L to null, 9002L to false, 9003L to true).forEach { (game, disconnect) ->
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // each session's id is the clock's time
            // success is true unless disconnect is false. So 9001 succeeds, 9002 fails, and 9003
            // succeeds with a disconnect, as the filters below expect.
            RocketLog.refreshRocketId(game)
            RocketLog.addLog("boost $game", success = disconnect != false, disconnect = disconnect)
            // Waits until that game's record is stored with two log entries before the next
            // session starts.
            AppStart.until { BriroRexDatabase.logDao.all().any { it.gameId == "$game" && it.logs.size == 2 } }
        }
        debug.findViewById<View>(R.id.btnLog).performClick()
        val screen = AppStart.next(debug) as RocketLogActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Each read first lets 100 ms of main-looper time pass, then keeps only the text before
        // the colon in each visible row's game field.
        fun rows(): List<String> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.game).text.toString().substringBefore(":") }
        }
        // The clock moved forward before each session, so the newest comes first: 9003, 9002,
        // 9001.
        assertEquals(listOf("9003", "9002", "9001"), rows().take(3))
        screen.findViewById<View>(R.id.failedLogBtn).performClick()
        // Rows are filtered to this test's ids because sessions from earlier tests may also be
        // listed.
        assertEquals(listOf("9002"), rows().filter { it.startsWith("900") })
        screen.findViewById<View>(R.id.disconnLogBtn).performClick()
        assertEquals(listOf("9003"), rows().filter { it.startsWith("900") })
        // Session 9003's native log is longer than a page: scrolled to its end, the next page follows the first.
        val session = BriroRexDatabase.logDao.all().first { it.gameId == "9003" }
        File(NativeLogManager.getNativeLogFile(session.id)!!).writeText((0 until 1000).joinToString("") { "line %04d\n".format(it) })
        list.getChildAt(0).findViewById<View>(R.id.logLl).performClick()
        val nativeLog = screen.findViewById<TextView>(R.id.nativeLogTv)
        AppStart.until { nativeLog.text.contains("line 0000") }
        // Calls the scroll listener directly, as reaching the end of the view would.
        screen.findViewById<ObservableScrollView>(R.id.sl_nativeLogTv).mOnScrolledListener!!.onScrolledToBottom()
        AppStart.until { nativeLog.text.contains("line 0500") }
        // Sharing copies the session to the clipboard as JSON, including its game id and log text.
        screen.findViewById<View>(R.id.titleShare).performClick()
        val copied = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.contains("\"gameId\":\"9003\"") && copied.contains("boost 9003"))
        // Resets the level, which this test changed on the debug page.
        BriroRex.setBoosterLogLevel(BoosterLogLevel.None)
    }

    @Test
    fun boostingWindowTakesTheBackgroundOfTheSelectedTab() {
        val main = AppStart.toMainScreen()
        val window = main.findViewById<View>(R.id.main_boosting_window)
        // The mine tab gives the window the white shadow colour and the game tab gives it
        // GB_Backround, each read back as a ColorDrawable.
        main.findViewById<View>(R.id.frame_container_mine).performClick()
        assertEquals(app.getColor(R.color.GB_Extension_ShadowBackground_White_2), (window.background as ColorDrawable).color)
        main.findViewById<View>(R.id.frame_container_game).performClick()
        assertEquals(app.getColor(R.color.GB_Backround), (window.background as ColorDrawable).color)
    }

    @Test
    fun mainScreenTakesTheShareIconFromTheShareConfig() {
        AppStart.toMainScreen()
        // The expected URL is the server's base address, taken from the SETTING system property,
        // followed by the config's iconUrl.
        val icon = JsonParser.parseString(LocalServer.data("share-config.json")).asJsonObject["iconUrl"].asString
        AppStart.until { UrlConfig.shareImageUrl == System.getProperty(LocalServer.SETTING) + icon }
    }

    @Test
    fun crashLogsAreListedShownAndShared() {
        AppStart.agreed()
        // The file is written before the screen opens, so the list shows it as its first row.
        File(app.filesDir, "crashlog").apply { mkdirs() }.resolve("crash_1").writeText("java.lang.Error: boom")
        val screen = Robolectric.buildActivity(CrashLogActivity::class.java).setup().get()
        AppStart.idle()
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = screen.findViewById<TextView>(R.id.detailTv)
        AppStart.until { detail.text.toString() == "java.lang.Error: boom" }
        screen.findViewById<View>(R.id.titleShare).performClick()
        // Sharing may start its intent later, so this peeks without consuming it until it appears.
        AppStart.until { shadowOf(app).peekNextStartedActivity() != null }
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The shared file is read back through the content resolver from the intent's stream URI.
        val file = app.contentResolver.openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!
        assertEquals("java.lang.Error: boom", file.reader().readText())
    }

    @Test
    fun statisticsUploadRealTimeEventsAtOnceAndTheRestInBatchesOfTwenty() {
        AppStart.agreed()
        // Uploads from earlier tests are counted so that only newer ones are examined.
        val uploads = SocialEndpoints.uploads.size
        // 19 events are one short of a batch, so they stay stored in the database.
        repeat(19) { StatisticsEventLogger.logHeaderLogin() }
        AppStart.until { StatisticsDatabase.statisticsLogDao.count() == 19L }
        // The real-time event is sent on its own, even while the 19 stored events wait.
        StatisticsManager.trackEvent(StatisticsEvent.RocketStartEvent("com.game", "1", "node", "1", "1"))
        // Only uploads holding this test's events count: the engine's log service posts to the same path.
        val ours = { SocialEndpoints.uploads.drop(uploads).filter { it.any { e -> e.contains("\"4-8\"") || e.contains("com.game") } } }
        AppStart.until { ours().size == 1 }
        // The upload holds only this event, tagged eventId 2-1.
        assertTrue(ours()[0].single().contains("\"eventId\":\"2-1\""))
        // The 20th stored event completes a batch: all 20 are sent together and the store empties.
        StatisticsEventLogger.logHeaderLogin()
        AppStart.until { ours().size == 2 && StatisticsDatabase.statisticsLogDao.count() == 0L }
        // The uploads hold 1 and 20 events, in that order.
        assertEquals(listOf(1, 20), ours().map { it.size })
    }
}
