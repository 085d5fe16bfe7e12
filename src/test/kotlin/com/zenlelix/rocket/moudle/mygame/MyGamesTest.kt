package com.zenlelix.rocket.moudle.mygame

import com.billy.cc.core.component.CC
import com.zenlelix.rocket.base.app.BaseApplication
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6's jobs as the app joins them: the My Games component on the app's bus. */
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
}
