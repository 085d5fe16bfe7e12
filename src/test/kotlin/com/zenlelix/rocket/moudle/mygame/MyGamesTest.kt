package com.zenlelix.rocket.moudle.mygame

import android.Manifest
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import androidx.recyclerview.widget.RecyclerView
import com.taptap.compat.download.DownloadManager
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.net.recycler.CommonListView
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.boost.boostwindow.BoostWindowActivity
import com.zenlelix.rocket.moudle.user.UserJobsTest
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.mygame.item.MyGameFooterView
import com.zenlelix.rocket.moudle.mygame.viewmodle.MyGamePageModel
import com.zenlelix.rocket.tap.app.datasource.AppInfoLocalRepository
import com.zenlelix.rocket.testing.AppStart
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The My Games jobs as the app joins them: the My Games component on the app's bus, the My Games tab, its rows and sheet. */
@RunWith(RobolectricTestRunner::class)
class MyGamesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    @Test
    fun theLocalTapTapGameDatabaseAnswersOnTheMyGameBus() {
        // What LaunchActivity does once the privacy policy is agreed.
        BaseApplication.instance.initialize()
        val ids = CC.obtainBuilder("name.myGame").setActionName("action.myGame.getTapIdsByPackageName")
            .setParams(mapOf("key.myGame.game.packageName" to "com.example.pixelfarm")).build().call()
            .getDataItem<List<Long?>>("key.myGame.game.tapIds")
        assertEquals(listOf(2003L), ids)
    }

    @Before
    fun clicksAfterEarlierTests() {
        ClickThrottle.isFastClickWithin(0) // the last click that the app took is now, whatever an earlier test's clock said
    }

    @After
    fun signOut() {
        if (UserModule.service.isLoggedIn()) UserModule.service.logout()
        listOf("com.example.deepsea", "com.example.pixelfarm").forEach { AppPreferences.removeHideGamePackage(it) }
        AppPreferences.isMyGameLiteMode = false
        AppPreferences.isLiteModeCached = false
        MmkvStore.defaultMmkv.remove("ignoreUpdatePkgList")
        runCatching { DownloadManager.getInstance().run { getTask("101")?.let { removeTask(it) } } }
    }

    private fun install(vararg packages: String, version: Int = 0) = packages.forEach { pkg ->
        shadowOf(AppStart.app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            longVersionCode = version.toLong()
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    private fun views(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun identifiers(games: MyGameFragment) = games.getProgressBar()!!.items.filterIsInstance<AppInfo>().map { it.identifier }

    /** A new user on the My Games tab (tab 0), once its first page is in. */
    private fun myGamesTab(loaded: (MyGameFragment) -> Boolean = { it.getProgressBar()!!.items.any { i -> i is AppInfo } }): Pair<FragmentActivity, MyGameFragment> {
        val main = AppStart.toMainScreen() as FragmentActivity
        UserJobsTest.tap(main.findViewById(R.id.frame_container_game)) // the tab may start on another (BriroRexState.progress)
        val games = main.supportFragmentManager.findFragmentByTag("0") as MyGameFragment
        AppStart.until { loaded(games) }
        return main to games
    }

    /** Waits, the clock running on as a device's does for the frames that lay the rows out, until [done]. */
    private fun shown(done: () -> Boolean) = AppStart.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The list's row that shows [title], when laid out. */
    private fun row(games: MyGameFragment, title: String) = views(games.requireView()).firstOrNull {
        it.parent is RecyclerView && it.findViewById<TextView>(R.id.mygame_tv_game_name)?.text?.toString() == title }

    private fun opened(main: FragmentActivity) = generateSequence { shadowOf(main).nextStartedActivity }.map { it.dataString }.toList()

    /** Signs in from the tab's sign-in tip (the window signs in on the account page), then pulls to refresh (the swipe's
     *  listener): the signed-in user's rows bind anew, with the more-actions button. */
    private fun signIn(main: FragmentActivity, games: MyGameFragment) {
        UserJobsTest.tap(views(games.requireView().findViewById(R.id.game_login_tips_view)).filterIsInstance<TextView>().first { it.text == "Sign in" })
        AppStart.until { shadowOf(main).peekNextStartedActivity() != null }
        UserJobsTest.signInOnPage(AppStart.next(AppStart.next(main)!!)!!, "player@example.com")
        AppStart.until { UserModule.service.isLoggedIn() }
        refresh(games)
        shown { views(games.requireView()).any { it.id == R.id.mygame_iv_select_area && it.visibility == View.VISIBLE } }
    }

    private fun refresh(games: MyGameFragment) = (games.requireView().findViewById<ViewGroup>(R.id.game_recyclerView).getChildAt(0) as CommonListView).refresh()

    /** Opens the row's more-actions sheet and taps [action] on it. */
    private fun more(main: FragmentActivity, games: MyGameFragment, title: String, action: String) {
        UserJobsTest.tap(row(games, title)!!.findViewById(R.id.mygame_iv_select_area))
        UserJobsTest.tap(views(main.supportFragmentManager.fragments.filterIsInstance<MoreActionDialogFragment>()
            .last().dialog!!.window!!.decorView).filterIsInstance<TextView>().first { it.text == action })
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun aRowsCoverOpensTheGamesTapTapGroup() {
        install("com.example.starfall")
        val (main, games) = myGamesTab()
        shown { row(games, "Starfall Arena") != null }
        UserJobsTest.tap(row(games, "Starfall Arena")!!.findViewById(R.id.mygame_iv_game_cover))
        assertTrue("taptap://taptap.com/group?app_id=2001&source=outer|brirorex" in opened(main))
    }

    @Test
    fun theEmptyListsButtonOpensTapTap() {
        val button = { games: MyGameFragment -> games.requireView().findViewById<View>(R.id.myGame_btn_empty_gotaptap) }
        val (main, games) = myGamesTab { it.getProgressBar()!!.items.isNotEmpty() || button(it).isShown }
        // The list keeps the games that earlier tests' lists showed (installed or not, as it keeps a user's): a new user's
        // has none. Then a pull to refresh.
        AppInfoLocalRepository().run { getAll()?.forEach { delete(it.pkg) } }
        refresh(games)
        shown { button(games).isShown }
        UserJobsTest.tap(games.requireView().findViewById(R.id.myGame_btn_empty_gotaptap))
        assertTrue("tapglobal://taptap.tw" in opened(main)) // the stand-in's config puts the app in area IO
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun signedInTheFootersShowPlayedListsTheUsersGamesAfterTheInstalledOnes() {
        install("com.example.starfall")
        val (main, games) = myGamesTab()
        AppStart.app.applicationInfo.sourceDir = File(AppStart.app.filesDir, "taptap.apk").apply { writeBytes(channelApk("taptap")) }.path
        signIn(main, games)
        assertEquals(null, row(games, "Cloud Town"))
        val played = { views(games.requireView()).first { it is MyGameFooterView }.findViewById<View>(R.id.common_foot_show_played) }
        shown { played().isShown }
        UserJobsTest.tap(played())
        refresh(games)
        shown { "com.example.cloudtown" in identifiers(games) }
        // The stand-in's user has played Cloud Town and Deep Sea Tales (neither installed); the installed game leads.
        assertEquals("com.example.starfall", identifiers(games).first())
        assertTrue("com.example.deepsea" in identifiers(games))
        assertFalse(played().isShown)
        // On the TapTap channel, Cloud Town, which has no download, offers "View" once the server's button flags are in.
        shown { GameButtonOauthHelper.instance.findStatus("com.example.cloudtown") != null }
        assertEquals("View", row(games, "Cloud Town")!!.findViewById<TextView>(R.id.tv_game_action).text.toString())
    }

    /** An APK file as the channel packer leaves it: its signing block holds {"channel": [channel]}. */
    private fun channelApk(channel: String): ByteArray {
        val payload = """{"channel":"$channel"}""".toByteArray()
        val pairs = ByteBuffer.allocate(12 + payload.size).order(ByteOrder.LITTLE_ENDIAN).putLong(4L + payload.size).putInt(0x71777777).put(payload)
        val size = pairs.capacity() + 24L
        return ByteBuffer.allocate(8 + size.toInt() + 22).order(ByteOrder.LITTLE_ENDIAN).putLong(size).put(pairs.array()).putLong(size)
            .put("APK Sig Block 42".toByteArray()).putInt(0x06054b50).putInt(0).putLong(0).putInt(8 + size.toInt()).array()
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun ignoringAnUpdateTakesItOffTheRowAndIsKept() {
        val (main, games) = racerWithAnUpdate()
        more(main, games, "Demo Racer", "Ignore this update")
        shown { !update(games).isShown }
        assertTrue(AppPreferences.isIgnoredUpdate("com.zenlelix.demo.racer", 2))
    }

    /** Ignoring one game's update keeps the update ignored for another game whose package name contains this one's. */
    @Test
    fun ignoringAnUpdateKeepsAnotherGamesIgnoredUpdate() {
        AppPreferences.addIgnoreUpdatePkg("com.zenlelix.demo.racerhd", 3)
        AppPreferences.addIgnoreUpdatePkg("com.zenlelix.demo.racer", 2)
        assertTrue(AppPreferences.isIgnoredUpdate("com.zenlelix.demo.racerhd", 3))
    }

    /** A signed-in user with Demo Racer 1 installed, on the TapTap channel (the only one offered updates); the stand-in has 2. */
    private fun racerWithAnUpdate(): Pair<FragmentActivity, MyGameFragment> {
        install("com.zenlelix.demo.racer", version = 1)
        val (main, games) = myGamesTab()
        AppStart.app.applicationInfo.sourceDir = File(AppStart.app.filesDir, "taptap.apk").apply { writeBytes(channelApk("taptap")) }.path
        signIn(main, games)
        assertTrue(update(games).isShown)
        return main to games
    }

    private fun update(games: MyGameFragment) = row(games, "Demo Racer")!!.findViewById<View>(R.id.mygame_tv_game_download_update)

    @Test
    @Config(qualifiers = "h1200dp")
    fun deletingADownloadRemovesItThroughTheDownloadFacade() {
        val (main, games) = racerWithAnUpdate()
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(AppStart.app.packageManager).setCanRequestPackageInstalls(true) // the user allows installs from the app, as a game with an OBB asks
        DialogHelper.dismiss() // one that an earlier test left up would hold back the app's next dialog
        // The row's update downloads, after the download dialog (and the one for mobile data, when the network is that).
        UserJobsTest.tap(update(games))
        assertEquals("1.43 MB", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogGameDownLoadSize).text.toString()) // APK and OBB
        UserJobsTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogGameDownLoadOk))
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { UserJobsTest.tap(it.getButton(DialogInterface.BUTTON_POSITIVE)) }
        AppStart.until { DownloadManager.getInstance().getTask("101") != null }
        // The download fetches the OBB with the APK: the detail gives its address.
        AppStart.until { DownloadManager.getInstance().getTask("101")!!.subTasks?.singleOrNull()?.customIdentifier?.endsWith(".obb") == true }
        more(main, games, "Demo Racer", "Delete download")
        AppStart.until { DownloadManager.getInstance().getTask("101") == null }
    }

    @Test
    fun theMyGamesTabListsTheInstalledGamesTheServerKnows() {
        install("com.example.pixelfarm", "com.example.starfall", "com.example.notes")
        GameStateCache.clearOperators()
        val (main, games) = myGamesTab()
        // Each listed game's state is kept, and the operators of its booster games are fetched for their rows.
        AppStart.until { GameStateCache.getOperator("101") != null }
        // The row sort: the stand-in answers Pixel Farm first, but Starfall has booster support (game 101), so it leads;
        // Pixel Farm is only installed; the stand-in knows no "notes".
        assertEquals(listOf("com.example.starfall", "com.example.pixelfarm"), identifiers(games))
        // The notice board header shows the stand-in's first board.
        AppStart.until { main.findViewById<TextView>(R.id.game_notification_content).text == "New boost nodes are online" }
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall screen: every row is laid out below the tab's header
    fun theMoreActionsSheetSwitchesRegionAndHidesAGameAfterAsking() {
        install("com.example.riftracers", "com.example.pixelfarm")
        val (main, games) = myGamesTab()
        signIn(main, games)
        // Rift Racers has two regions (102 and 103): switching opens the boost window.
        more(main, games, "Rift Racers", "Switch region")
        assertEquals(BoostWindowActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        more(main, games, "Pixel Farm", "Hide game")
        val sure = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_sure_btn) // it asks first
        assertEquals("Confirm", sure.text.toString())
        UserJobsTest.tap(sure)
        assertFalse("com.example.pixelfarm" in identifiers(games))
        assertTrue("com.example.pixelfarm" in AppPreferences.hideGamePackages!!)
    }

    @Test
    fun hiddenGamesAreLeftOutOfTheLoadedPage() {
        BaseApplication.instance.initialize()
        // What the more-actions sheet's "hide game" ends in (BriroRexState.appInfo -> the page model).
        AppPreferences.addHideGamePackage("com.example.deepsea")
        val page = mutableListOf(AppInfo(appId = "2001", rawIdentifier = "com.example.starfall"),
            AppInfo(appId = "2004", rawIdentifier = "com.example.deepsea"))
        MyGamePageModel(WeakReference<MyGameFragment>(null)).onItemsLoaded(page)
        assertEquals(listOf("com.example.starfall"), page.map { it.identifier })
    }
}
