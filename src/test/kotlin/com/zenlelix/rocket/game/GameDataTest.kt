package com.zenlelix.rocket.game

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.EngineTest
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.boost.activity.BoostActivity
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import com.zenlelix.rocket.game.repository.database.TapTapGameDatabase
import com.zenlelix.rocket.testing.AppStart
import kotlinx.coroutines.runBlocking
import localserver.GamesEndpoints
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
import java.time.Duration

/** The game data rules: the TapTap game database's patches, the user's games merged from both game lists; likes. */
class GameDataTest : EngineTest() {

    @Before
    fun modules() {
        // What LaunchActivity does once the privacy policy is agreed.
        BaseApplication.instance.initialize()
    }

    private fun install(vararg packages: String) = packages.forEach { pkg ->
        shadowOf(AppStart.app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    private fun tapDbVersion(): String = TapTapGameDatabase.getDatabase().query("select v from info where k='version'", null)
        .use { it.moveToFirst(); it.getString(0) }

    @Test
    fun patchesBringTheTapTapGameDatabaseToTheServersVersion() {
        val repository: TapGameRepository by BaseApplication.instance.kodein.instance()
        // The bundled database is version 1; the server patches it to 2, then 3.
        TapTapGameDatabase.getDatabase().openHelper.writableDatabase.execSQL("update info set v='1' where k='version'")
        repository.initTapGameDb()
        val deadline = System.currentTimeMillis() + 20_000
        while (tapDbVersion() != "3" && System.currentTimeMillis() < deadline) AppStart.idle().also { Thread.sleep(100) }
        assertEquals("3", tapDbVersion())
        assertEquals(listOf(2005), TapTapGameDatabase.gameDao().findByPackageName("com.example.cloudtown").map { it.id })
        assertEquals(listOf(2004), TapTapGameDatabase.gameDao().findByPackageName("com.example.deepsea").map { it.id })
    }

    @Test
    fun userGamesListBoosterGamesFirstAndTapTapGamesAfter() = runBlocking {
        val repository: GameRepository by BaseApplication.instance.kodein.instance()
        install("com.example.pixelfarm", "com.example.starfall")
        repository.updateGameList(true)
        // Booster game 101 (starfall) first; TapTap game 2003 (pixelfarm) after, its id shifted out of the booster range.
        assertEquals(listOf(101L, 100002003L), repository.getUserGameList().map { it.gameId })
        assertEquals(listOf(false, true), repository.getUserGameList().map { it.isLocal })
    }

    private var screen: ActivityController<BoostActivity>? = null

    /** The boost page closes, its dialogs go and frames run by themselves again; the engine's own @After ends the boost. */
    @After
    fun closeScreens() {
        screen?.pause()?.stop()?.destroy()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() } // the app shows no dialog while one it showed is up
        ShadowChoreographer.setPaused(false)
    }

    @Test
    fun likeAndUnlikeOnTheBoostPageReachTheServerAndChangeTheCountShown() {
        val activity = startEngine()
        val games: GameRepository by BaseApplication.instance.kodein.instance()
        runBlocking { games.updateGameList(true) } // as My Games does at start
        BriroRex.boosterById(activity, 101)
        started()
        BoostActions.goToBoostPage(activity, 101, false)
        ShadowChoreographer.setPaused(true) // frames come as the clock runs on: the page's animations repeat without end
        screen = Robolectric.buildActivity(BoostActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val page = screen!!.get()
        val count = page.findViewById<TextView>(R.id.tv_star_num)
        // The page's clock runs on, as a device's does, for its animations.
        val shown = { text: String -> waitFor(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); count.text == text } }
        assertTrue(count.text.toString(), shown("41"))
        page.findViewById<View>(R.id.start_container_view).performClick() // the star
        assertTrue(count.text.toString(), shown("42"))
        assertEquals(1L, GamesEndpoints.likes[101L])
        Thread.sleep(600) // past the page's double-tap guard
        page.findViewById<View>(R.id.start_container_view).performClick()
        assertTrue(count.text.toString(), shown("41"))
        assertEquals(0L, GamesEndpoints.likes[101L])
    }
}
