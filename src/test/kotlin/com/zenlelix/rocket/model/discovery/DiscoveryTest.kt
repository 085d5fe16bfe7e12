/*
 * Robolectric tests that drive the app from its start against a local server, started once for the
 * class, and check the Discovery tab and the game search through its real screens. Most tests open
 * the main screen, click into Discovery and read names from shown views, or read the search page's
 * Epoxy models. Waits come from `awaitValue`, the local `history()` loop and `AppStart.until`,
 * since data arrives over several main-looper passes. Search history persists in `AppPreferences`,
 * so tests that store it reset it to null afterwards.
 */
package com.zenlelix.rocket.model.discovery

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.zenlelix.rocket.commonlibrary.config.Region2
import com.zenlelix.rocket.game.repository.database.BriroRexGameDatabase
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.testing.AppStart
import com.google.gson.JsonParser
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.model.discovery.subpage.search.viewmodel.DiscoverySearchViewModel
import com.airbnb.mvrx.withState
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.airbnb.epoxy.EpoxyRecyclerView
import com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryModel
import com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchNewAddedTitleModel
import com.zenlelix.rocket.tap.message.MessageRepository
import com.zenlelix.rocket.tap.message.api.MessageApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import localserver.DiscoveryEndpoints
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Discovery tab's and game search's jobs, from the app's start: the user agrees to the policy, the app initializes its modules. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {

    /**
     * Shared across tests: the server starts before any test runs, and `awaitValue` is the polling
     * helper that `start()` uses.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }

        /**
         * Tries up to 200 times, 50 ms apart, so it gives up after roughly 10 s. It returns the
         * first non-null value and otherwise throws `AssertionError`.
         */
        fun <T> awaitValue(value: () -> T?): T {
            repeat(200) {
                // The main looper is drained before each read, so values posted to the main thread
                // are seen on the same try.
                shadowOf(Looper.getMainLooper()).idle()
                value()?.let { return it }
                Thread.sleep(50)
            }
            throw AssertionError("nothing came")
        }
    }

    /** The app started and its remote config held (a start left half-way keeps the config in GlobalConfigHelper only). */
    private fun start() {
        // The order matches the class doc: config held, policy agreed, then `initialize()`. The
        // wait for `boostEvent` marks that start-up got far enough.
        AppStart.configFetchedAgainIfLost()
        AppPreferences.instance.isAgreedPolicy = true
        BaseApplication.instance.initialize()
        awaitValue { BriroRexState.boostEvent.value }
    }

    @Test
    fun messagesGiveTheLatestMessageTime() {
        start()
        // `first()` takes only the flow's first emission as the result.
        val latest = runBlocking { MessageRepository().loadMessageList().first() }
        val appId = MessageApi.getAppId().toLong()
        val served = JsonParser.parseString(LocalServer.data("discovery/messages.json")).asJsonArray.map { it.asJsonObject }
        // The expected value is the largest `created_time` among served messages whose `app_id`
        // matches. `maxOf` throws if none match.
        assertEquals(served.filter { it["app_id"].asLong == appId }.maxOf { it["created_time"].asLong }, latest)
    }

    @Test
    fun searchHistoryKeepsNewestFirstSkipsBlankAndClears() {
        start()
        val model = DiscoverySearchViewModel()
        // The looper is idled 20 times, 50 ms apart (about 1 s), before `historyTags` is read.
        fun history(): List<String>? {
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            return withState(model) { it.historyTags }
        }
        // Trace: rift gives [rift]; star gives [star, rift]; the blank is skipped; rift again
        // moves to the front, giving [rift, star].
        listOf("rift", "star", "   ", "rift").forEach {
            model.updateSearchText(it)
            model.refreshSearch()
        }
        assertEquals(listOf("rift", "star"), history())
        assertEquals(listOf("rift", "star"), AppPreferences.searchHistoryKeywords)
        // After clearing, the view state holds an empty list, while the preference goes back to
        // null rather than empty.
        model.clearSearchHistory()
        assertEquals(emptyList<String>(), history())
        assertNull(AppPreferences.searchHistoryKeywords)
    }

    /** The texts of every shown view with [id] under [root]. */
    private fun texts(root: View, id: Int): List<String> =
        if (root.id == id && root is TextView && root.isShown) listOf(root.text.toString())
        else (root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it), id) } } ?: emptyList()

    /** The Discovery tab of a new user's main screen. */
    private fun discoveryTab(): androidx.fragment.app.Fragment {
        val main = AppStart.toMainScreen() as FragmentActivity
        // Clicking this container switches the main screen to Discovery; the fragment is then
        // looked up by tag "1", and `!!` fails if it is absent.
        main.findViewById<View>(R.id.frame_container_discover).performClick()
        AppStart.idle()
        return main.supportFragmentManager.findFragmentByTag("1")!!
    }

    /** The names that [region]'s page lists. */
    private fun listed(discovery: androidx.fragment.app.Fragment, region: Region2): List<String> =
        discovery.childFragmentManager.fragments.single { it.arguments?.getString("AREA") == region.label }
            .view?.let { texts(it, R.id.discoveryListItemGameNameTv) }.orEmpty()

    @Test
    fun discoveryTabListsEachRegionsGamesMergingChildren() {
        val discovery = discoveryTab()
        val tab = discovery.requireView()
        val tabs = tab.findViewById<TabLayout>(R.id.discoveryIndexTab)
        // The tab order is fixed as CN, HT, JP, KR, US, SEA; index 2 below therefore selects JP.
        assertEquals(
            listOf(Region2.CN, Region2.HT, Region2.JP, Region2.KR, Region2.US, Region2.SEA).map { tab.context.getString(it.stringRes) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        // The CN page fills in later, so the names are read only once it lists something.
        AppStart.until { listed(discovery, Region2.CN).isNotEmpty() }
        assertEquals(listOf("Jade Dynasty", "Lotus Kingdom"), listed(discovery, Region2.CN).sorted())
        tabs.getTabAt(2)!!.select()
        AppStart.until { listed(discovery, Region2.JP).isNotEmpty() }
        // 205 is 204's child: the region lists the game once
        assertEquals(listOf("Sakura Blade"), listed(discovery, Region2.JP))
    }

    @Test
    fun searchBoxShowsATopWord() {
        val tab = discoveryTab().requireView()
        // The shown word is only checked to be one of the served contents; which one is not fixed.
        val served = JsonParser.parseString(LocalServer.data("discovery/top-words.json")).asJsonArray.map { it.asJsonObject["content"].asString }
        AppStart.until { tab.findViewById<TextView>(R.id.discoveryIndexSearchIcon).text.isNotEmpty() }
        assertTrue(tab.findViewById<TextView>(R.id.discoveryIndexSearchIcon).text.toString() in served)
    }

    /** The search page, opened from the Discovery tab's search box, after the user typed [keyword] and submitted it. */
    private fun searched(keyword: String): android.app.Activity {
        val discovery = discoveryTab()
        discovery.requireView().findViewById<View>(R.id.discoveryIndexSearchIcon).performClick()
        // `next` returns the screen started by the search box click; `!!` fails the test if none
        // opened.
        val search = AppStart.next(discovery.requireActivity())!!
        val input = search.findViewById<EditText>(R.id.discoverySearchEditTextInput)
        input.setText(keyword)
        // This mimics the keyboard's search key, which submits the typed text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    /** The search page with empty input: the stand-in's newly added games, then the search history. */
    @Test
    fun emptyInputShowsNewlyAddedGamesAndHistory() {
        // History is seeded before the page opens so that the empty-input page can show it.
        AppPreferences.searchHistoryKeywords = listOf("rift")
        val discovery = discoveryTab()
        discovery.requireView().findViewById<View>(R.id.discoveryIndexSearchIcon).performClick()
        val search = AppStart.next(discovery.requireActivity())!!
        // `copyOfModels` is re-read on each call, so every check sees the latest built list.
        fun models() = (search.findViewById<EpoxyRecyclerView>(R.id.discoverySearchEpoxyView).adapter as EpoxyControllerAdapter).copyOfModels
        // Once the title model appears, exactly one history model is expected, and `single()`
        // fails otherwise.
        AppStart.until { models().any { it is DiscoverySearchNewAddedTitleModel } }
        assertEquals(listOf("rift"), models().filterIsInstance<DiscoverySearchHistoryModel>().single().tags)
        AppPreferences.searchHistoryKeywords = null
    }

    @Test
    fun typingAKeywordListsMatchingGamesSubmittingStoresItInHistory() {
        val list = searched("rift").findViewById<View>(R.id.act_search_list)
        AppStart.until { texts(list, R.id.discoverySearchTvListItemGameName).isNotEmpty() }
        assertEquals(listOf("Rift Racers"), texts(list, R.id.discoverySearchTvListItemGameName))
        // Submitting stores the keyword as the whole history, since each test starts with it
        // cleared.
        assertEquals(listOf("rift"), AppPreferences.searchHistoryKeywords)
        AppPreferences.searchHistoryKeywords = null
    }

    @Test
    fun noResultOffersSendingTheMissingGame() {
        val search = searched("Moon Harvest")
        AppStart.until { search.findViewById<View>(R.id.discovery_search_btn_no_result_send_game)?.isShown == true }
        search.findViewById<View>(R.id.discovery_search_btn_no_result_send_game).performClick()
        // `feedback` is read from `DiscoveryEndpoints`, so the check is that the request carrying
        // the keyword as `des` reached it.
        AppStart.until { DiscoveryEndpoints.feedback.any { it["des"].asString == "Moon Harvest" } }
        // `last()` is the most recent feedback entry, whose `type` must be the missing-game issue
        // text.
        assertEquals(search.getString(R.string.feedbackPageIssueTypeMissingGame), DiscoveryEndpoints.feedback.last()["type"].asString)
        AppPreferences.searchHistoryKeywords = null
    }

    @Test
    fun retryAfterANetworkErrorLoadsTheList() {
        // A new install stores no games yet (the database stays open from test to test).
        BriroRexGameDatabase.boosterGameDao().deleteAll()
        // No network: every request, loopback too, goes to a proxy that nothing answers, once the gate's idle connections end (1 s).
        val offline = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to "9", "http.nonProxyHosts" to "")
        // The proxy properties are cleared in `finally`, so later steps and tests reach the server
        // even if opening the tab throws.
        val discovery = try {
            offline.forEach { (key, value) -> System.setProperty(key, value) }
            Thread.sleep(1100)
            // Forty rounds of 50 ms, about 2 s, while still offline, let the failed loads show the
            // error view before the network returns.
            discoveryTab().also { repeat(40) { Thread.sleep(50); AppStart.idle() } }
        } finally {
            offline.keys.forEach { System.clearProperty(it) }
        }
        val tab = discovery.requireView()
        assertTrue(tab.findViewById<View>(R.id.discoveryAreaContentNetworkError).isShown)
        // Retry runs after the properties are cleared, so this load reaches the local server.
        tab.findViewById<View>(R.id.discovery_btn_error_retry).performClick()
        AppStart.until { listed(discovery, Region2.CN).isNotEmpty() }
        assertEquals(listOf("Jade Dynasty", "Lotus Kingdom"), listed(discovery, Region2.CN).sorted())
        assertTrue(!tab.findViewById<View>(R.id.discoveryAreaContentNetworkError).isShown)
    }

    @Test
    fun pullToRefreshReloadsTheList() {
        val discovery = discoveryTab()
        // Waiting for the first load makes the emptying below an observable change.
        AppStart.until { listed(discovery, Region2.CN).isNotEmpty() }
        // The stored list goes stale: here it loses every game.
        BriroRexGameDatabase.boosterGameDao().deleteAll()
        // The page follows the stored games, so deleting them empties it without any new request.
        AppStart.until { listed(discovery, Region2.CN).isEmpty() }
        // The CN page is found by its `AREA` argument; `single()` fails if zero or several pages
        // match.
        val page = discovery.childFragmentManager.fragments.single { it.arguments?.getString("AREA") == Region2.CN.label }
        val pull = page.requireView().findViewById<SwipeRefreshLayout>(R.id.discoveryListRefreshLayout)
        // What the layout does when the user pulls past its threshold.
        pull.isRefreshing = true
        (page as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both conditions are needed: the spinner stops and the reloaded names show.
        AppStart.until { !pull.isRefreshing && listed(discovery, Region2.CN).isNotEmpty() }
        assertEquals(listOf("Jade Dynasty", "Lotus Kingdom"), listed(discovery, Region2.CN).sorted())
    }
}
