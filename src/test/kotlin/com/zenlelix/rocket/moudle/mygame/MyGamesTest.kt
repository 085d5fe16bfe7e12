package com.zenlelix.rocket.moudle.mygame

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.net.recycler.CommonListView
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.boost.boostwindow.BoostWindowActivity
import com.zenlelix.rocket.moudle.user.UserJobsTest
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.mygame.viewmodle.MyGamePageModel
import com.zenlelix.rocket.testing.AppStart
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.lang.ref.WeakReference
import java.time.Duration

/** Issue 6's jobs as the app joins them: the My Games component on the app's bus, the My Games tab, hidden games. */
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

    @After
    fun signOut() {
        if (UserModule.service.isLoggedIn()) UserModule.service.logout()
        listOf("com.example.deepsea", "com.example.pixelfarm").forEach { AppPreferences.removeHideGamePackage(it) }
    }

    private fun install(vararg packages: String) = packages.forEach { pkg ->
        shadowOf(AppStart.app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    private fun views(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun identifiers(games: MyGameFragment) = games.getProgressBar()!!.items.filterIsInstance<AppInfo>().map { it.identifier }

    /** A new user on the My Games tab (tab 0), once its first page is in. */
    private fun myGamesTab(): Pair<FragmentActivity, MyGameFragment> {
        val main = AppStart.toMainScreen() as FragmentActivity
        UserJobsTest.tap(main.findViewById(R.id.frame_container_game)) // the tab may start on another (BriroRexState.progress)
        val games = main.supportFragmentManager.findFragmentByTag("0") as MyGameFragment
        AppStart.until { games.getProgressBar()!!.items.any { it is AppInfo } }
        return main to games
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
        // A signed-in user's rows have the sheet's button: the tab's sign-in tip (the window signs in on the account page),
        // then a pull to refresh (the swipe's listener) binds the rows anew.
        UserJobsTest.tap(views(games.requireView().findViewById(R.id.game_login_tips_view)).filterIsInstance<TextView>().first { it.text == "Sign in" })
        AppStart.until { shadowOf(main).peekNextStartedActivity() != null }
        UserJobsTest.signInOnPage(AppStart.next(AppStart.next(main)!!)!!, "player@example.com")
        AppStart.until { UserModule.service.isLoggedIn() }
        (games.requireView().findViewById<ViewGroup>(R.id.game_recyclerView).getChildAt(0) as CommonListView).refresh()
        AppStart.until { // the clock runs on, as a device's does, for the frames that lay the rows out again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            views(games.requireView()).any { it.id == R.id.mygame_iv_select_area && it.visibility == View.VISIBLE }
        }
        fun more(title: String) = UserJobsTest.tap(views(games.requireView()).first {
            it.findViewById<TextView>(R.id.mygame_tv_game_name)?.text?.toString() == title }.findViewById(R.id.mygame_iv_select_area))
        fun action(title: String) = UserJobsTest.tap(views(main.supportFragmentManager.fragments.filterIsInstance<MoreActionDialogFragment>()
            .last().dialog!!.window!!.decorView).filterIsInstance<TextView>().first { it.text == title })
        // Rift Racers has two regions (102 and 103): switching opens the boost window.
        more("Rift Racers")
        action("Switch region")
        assertEquals(BoostWindowActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        more("Pixel Farm")
        action("Hide game")
        UserJobsTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn)) // it asks first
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
