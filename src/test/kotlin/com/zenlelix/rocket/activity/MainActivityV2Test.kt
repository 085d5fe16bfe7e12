/*
 * Drives the main screen, reached through AppStart.toMainScreen with the local server running, and
 * checks tab switching and leaving with back. After the "mine" tab is tapped and the looper idled,
 * that tab's icon is selected and the game icon is not. The fragment tagged "2" is visible and the
 * one tagged "0" hidden, so the fragments are tagged by tab index. One back press shows the
 * toastSystemBackFirst toast and keeps the activity open. A second press finishes it, and
 * AppStart.exitStatusOf captures exit status 0.
 */
package com.zenlelix.rocket.activity

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.testing.AppStart
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The main screen: its three tabs and leaving it with back. */
@RunWith(RobolectricTestRunner::class)
class MainActivityV2Test {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    @Test
    fun tappingATabShowsIt() {
        val main = AppStart.toMainScreen() as FragmentActivity
        // All three tab containers must be on screen before any tap.
        listOf(R.id.frame_container_game, R.id.frame_container_discover, R.id.frame_container_mine).forEach {
            assertTrue(main.findViewById<View>(it).isShown)
        }
        main.findViewById<View>(R.id.frame_container_mine).performClick()
        // The tab switch is applied through main-thread work, so the looper is idled before
        // checking selection and fragment visibility.
        AppStart.idle()
        assertTrue(main.findViewById<View>(R.id.iv_mine).isSelected)
        assertFalse(main.findViewById<View>(R.id.iv_game).isSelected)
        assertTrue(main.supportFragmentManager.findFragmentByTag("2")!!.isVisible)
        assertFalse(main.supportFragmentManager.findFragmentByTag("0")!!.isVisible)
    }

    @Test
    fun backOnceShowsTheToastTwiceLeaves() {
        val main = AppStart.toMainScreen()
        main.onBackPressed()
        assertEquals(main.getString(R.string.toastSystemBackFirst), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        assertEquals(0, AppStart.exitStatusOf { main.onBackPressed() })
        assertTrue(main.isFinishing)
    }
}
