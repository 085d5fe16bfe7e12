package com.zenlelix.rocket.model.discovery

import android.os.Looper
import com.google.gson.JsonParser
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.model.discovery.subpage.search.viewmodel.DiscoverySearchViewModel
import com.airbnb.mvrx.withState
import com.zenlelix.rocket.tap.message.MessageRepository
import com.zenlelix.rocket.tap.message.api.MessageApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 7's jobs, from the app's start: the user agrees to the policy, the app initializes its modules. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }

        fun <T> awaitValue(value: () -> T?): T {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                value()?.let { return it }
                Thread.sleep(50)
            }
            throw AssertionError("nothing came")
        }
    }

    /** The app started and its remote config held (a start left half-way keeps the config in GlobalConfigHelper only). */
    private fun start() {
        AppPreferences.instance.isAgreedPolicy = true
        BaseApplication.instance.initialize()
        awaitValue { BriroRexState.boostEvent.value }
    }

    @Test
    fun messagesGiveTheLatestMessageTime() {
        start()
        val latest = runBlocking { MessageRepository().loadMessageList().first() }
        val appId = MessageApi.getAppId().toLong()
        val served = JsonParser.parseString(LocalServer.data("discovery/messages.json")).asJsonArray.map { it.asJsonObject }
        assertEquals(served.filter { it["app_id"].asLong == appId }.maxOf { it["created_time"].asLong }, latest)
    }

    @Test
    fun searchHistoryKeepsNewestFirstSkipsBlankAndClears() {
        start()
        val model = DiscoverySearchViewModel()
        fun history(): List<String>? {
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            return withState(model) { it.historyTags }
        }
        listOf("rift", "star", "   ", "rift").forEach {
            model.updateSearchText(it)
            model.refreshSearch()
        }
        assertEquals(listOf("rift", "star"), history())
        assertEquals(listOf("rift", "star"), AppPreferences.searchHistoryKeywords)
        model.clearSearchHistory()
        assertEquals(emptyList<String>(), history())
        assertNull(AppPreferences.searchHistoryKeywords)
    }
}
