package com.zenlelix.rocket.activity

import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.testing.AppStart
import com.zenlelix.rocket.tgb.TGB
import com.zenlelix.rocket.widget.api.HeaderManger
import localserver.LocalServer
import localserver.SocialEndpoints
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

    /** The start's basic analytics report: after Agree, the main screen's first call looks up the location, and its report carries the device's Android ID and TGB's sign. */
    @Test
    fun agreeSendsTheBasicAnalyticsReport() {
        Settings.Secure.putString(AppStart.app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4068")
        // A location not looked up yet, as on a new install (an earlier test's start may have looked it up, or be looking).
        mapOf("loc" to null, "fetching" to false).forEach { (field, value) ->
            HeaderManger::class.java.getDeclaredField(field).apply { isAccessible = true }.set(HeaderManger.getInstance(), value)
        }
        AppStart.toMainScreen()
        AppStart.until { basicReports().any { it["deviceID"].asString == "5f3a9c1e7b2d4068" } }
        assertEquals(TGB().sign(BaseApplication.instance), basicReports().last { it["deviceID"].asString == "5f3a9c1e7b2d4068" }["sign"].asString)
    }

    private fun basicReports() = SocialEndpoints.analytics.filter { it.first == "analytics/basic" }.map { JsonParser.parseString(it.second).asJsonObject }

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
