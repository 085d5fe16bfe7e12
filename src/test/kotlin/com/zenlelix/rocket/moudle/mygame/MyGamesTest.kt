package com.zenlelix.rocket.moudle.mygame

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.mygame.viewmodle.MyGamePageModel
import com.zenlelix.rocket.testing.AppStart
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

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

    @Test
    fun theMyGamesTabListsTheInstalledGamesTheServerKnows() {
        listOf("com.example.pixelfarm", "com.example.starfall", "com.example.notes").forEach { pkg ->
            shadowOf(AppStart.app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        GameStateCache.clearOperators()
        val main = AppStart.toMainScreen() as FragmentActivity
        val games = main.supportFragmentManager.findFragmentByTag("0") as MyGameFragment
        AppStart.until { games.getProgressBar()!!.items.any { it is AppInfo } }
        // Each listed game's state is kept, and the operators of its booster games are fetched for their rows.
        AppStart.until { GameStateCache.getOperator("101") != null }
        // The row sort: the stand-in answers Pixel Farm first, but Starfall has booster support (game 101), so it leads;
        // Pixel Farm is only installed; the stand-in knows no "notes".
        assertEquals(listOf("com.example.starfall", "com.example.pixelfarm"),
            games.getProgressBar()!!.items.filterIsInstance<AppInfo>().map { it.identifier })
        // The notice board header shows the stand-in's first board.
        AppStart.until { main.findViewById<TextView>(R.id.game_notification_content).text == "New boost nodes are online" }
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
