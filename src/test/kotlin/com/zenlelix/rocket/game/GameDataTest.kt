package com.zenlelix.rocket.game

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import com.zenlelix.rocket.game.repository.database.TapTapGameDatabase
import com.zenlelix.rocket.testing.AppStart
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The game data rules: the TapTap game database's patches, and the user's games merged from both game lists. */
@RunWith(RobolectricTestRunner::class)
class GameDataTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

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
}
