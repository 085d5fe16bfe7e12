package com.zenlelix.rocket.activity

import androidx.lifecycle.ViewModelProvider
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.testing.AppStart
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The privacy gate at the app's start. */
@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    companion object {
        const val MAIN_SCREEN = "com.zenlelix.rocket.activity.MainActivityV2"

        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    @Test
    fun agreeInitializesModulesAndOpensMainScreen() {
        val launch = AppStart.launch()
        assertNotNull(AppStart.privacyDialog())
        AppStart.answerPrivacy(true)
        assertNull(AppStart.privacyDialog())
        // AppConfig, a module, binds the ViewModel factory.
        assertNotNull(BaseApplication.instance.kodein.direct.instance<ViewModelProvider.Factory>())
        assertEquals(MAIN_SCREEN, shadowOf(launch).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun declineClosesTheAppWithoutStartingIt() {
        val launch = AppStart.launch()
        assertEquals(0, AppStart.exitStatusOf { AppStart.answerPrivacy(false) })
        assertTrue(launch.isFinishing)
        assertNull(shadowOf(launch).nextStartedActivity)
    }

    @Test
    fun secondLaunchAfterAgreeingGoesStraightOn() {
        AppStart.launch()
        AppStart.answerPrivacy(true)
        val second = AppStart.launch()
        assertNull(AppStart.privacyDialog())
        assertEquals(MAIN_SCREEN, shadowOf(second).nextStartedActivity.component!!.className)
    }
}
