package com.zenlelix.rocket.moudle.boost

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.brirorex.EngineTest
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.boost.boostwindow.BoostWindowActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The boost screens' jobs, from the app's start: the user agrees, the app's modules and the engine run, the game list is in. */
class BoostScreensTest : EngineTest() {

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
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    /** Waits as [waitFor] does, while the main looper's clock runs on, as a device's does, for the screens' animations and delays. */
    private fun runningFor(seconds: Int, done: () -> Boolean) =
        waitFor(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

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
}
