/*
 * Checks the rules a running boost depends on: retries versus final errors, ping-based node
 * ordering, live ping reporting and ACL file reuse. Most tests start a boost of game 101 through
 * boost(), then act on the live BoosterService or its tunnel config and read the strings
 * EngineTest's listener appends to events. The node sort tests skip the boost and run
 * NodeListSortPing directly on an IO coroutine against the local server's node ports. Adding a
 * name to EngineEndpoints.downNodes makes that node fail its pings, and the list is cleared after
 * every test.
 */
package com.zenlelix.rocket.brirorex

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.bean.HostAndPortBean
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.ping.NodeListSortPing
import com.zenlelix.rocket.brirorex.service.BoosterService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import localserver.EngineEndpoints
import localserver.LocalServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The rules the boost rests on: retries and final errors, node choice and ping, ACL files. */
class EngineRulesTest : EngineTest() {

    /**
     * Runs after each test, so a node marked down here still answers pings in the next test.
     */
    @After
    fun nodesUp() = EngineEndpoints.downNodes.clear()

    /**
     * Every caller needs a live boost, so the Start assertion stops the test early if the boost
     * ended in an error.
     */
    private fun boost() {
        BriroRex.boosterById(startEngine(), 101)
        started()
        assertEquals("Start 101", events.last())
    }

    @Test
    fun retryableErrorReconnectsFinalErrorEnds() {
        boost()
        // The service instance startEngine built and bound, so calls on it reach the boost in
        // progress.
        val service = serviceOf<BoosterService>()
        // A timeout while boosting is retried: the boost comes back by itself.
        events.clear()
        // A timeout raised straight on the service; the boost should reload without reporting an
        // error.
        service.boosterTimeOut()
        waitFor(40) { events.contains("Reload") }
        assertFalse(events.toString(), events.any { it.startsWith("Error") })
        assertEquals("Reload", events.last())
        // The VPN taken by another app ends the boost for good.
        events.clear()
        // A revoke is handled as a final error: no reload or new start may follow.
        service.onRevoke()
        waitFor(20) { events.any { it.startsWith("Error") } }
        // The pause and idle give a late retry time to post its events, so the filter below would
        // catch a Start or Reload that followed the error.
        Thread.sleep(2000)
        idle()
        assertEquals(listOf("Error ${BoosterError.OtherVpn}"), events.filter { it.startsWith("Error") || it.startsWith("Start") || it == "Reload" })
        assertFalse(BriroRex.isBooster())
    }

    @Test
    fun nodeSortPutsTheFastestFirstAndADownNodeLast() {
        EngineEndpoints.downNodes.add("jp-1")
        val nodes = listOf("hk-1", "jp-1", "sg-1").map { BoosterNodeBean(it, ping = HostAndPortBean("127.0.0.1", EngineEndpoints.nodePorts[it]!!)) }
        // pingSort runs on an IO thread while waitFor keeps idling the main looper; getCompleted
        // throws unless the job has finished.
        val sorted = GlobalScope.async(Dispatchers.IO) { NodeListSortPing(nodes).pingSort() }
        waitFor(30) { sorted.isCompleted }
        assertEquals(listOf("sg-1", "hk-1", "jp-1"), sorted.getCompleted().map { it.name })
        // Its pings count 460 each, over the 5 it was to send when the fastest finished.
        assertTrue(sorted.getCompleted().last().delay >= 460 * 3 / 5)
    }

    @Test
    fun nodeSortPutsANodeWithNoPingAddressLast() {
        // A node built without a ping address has nothing to ping.
        val nodes = listOf(BoosterNodeBean("no-ping"), BoosterNodeBean("hk-1", ping = HostAndPortBean("127.0.0.1", EngineEndpoints.nodePorts["hk-1"]!!)))
        val sorted = GlobalScope.async(Dispatchers.IO) { NodeListSortPing(nodes).pingSort() }
        waitFor(30) { sorted.isCompleted }
        assertEquals(listOf("hk-1", "no-ping"), sorted.getCompleted().map { it.name })
        // 460 is also the delay this test expects as the shown delay of a node that went down.
        assertEquals(460, sorted.getCompleted().last().delay)
        // With no node to ping, the sort still ends.
        val none = GlobalScope.async(Dispatchers.IO) { NodeListSortPing(listOf(BoosterNodeBean("no-ping"))).pingSort() }
        waitFor(10) { none.isCompleted }
        assertEquals(460, none.getCompleted().single().delay)
    }

    @Test
    fun pingOfANodeThatGoesDownShowsTimeoutAndLoss() {
        boost()
        // Waits for a healthy ping first, so the timeout and loss seen later come from the down
        // mark, not from a boost still settling.
        assertTrue(waitFor(10) { lastPing?.let { it.getShowDelay() < 460 && it.loss == 0 } == true })
        EngineEndpoints.downNodes.add("jp-1")
        waitFor(20) { lastPing!!.getShowDelay() == 460 && lastPing!!.loss > 0 }
        assertEquals(460, lastPing!!.getShowDelay())
        assertTrue("loss ${lastPing!!.loss}", lastPing!!.loss > 0)
    }

    @Test
    fun aclFileIsKeptWhileItsMd5MatchesAndFetchedAgainOtherwise() {
        boost()
        // The ACL file paths come from the acl_cfg array of the written tunnel config.
        val files = JSONObject(tclConfig()).getJSONArray("acl_cfg").let { a -> (0 until a.length()).map { File(a.getString(it)) } }
        // Splits the files by whether the content matches the served game ACL; single() fails
        // unless there is exactly one of each.
        val (game, default) = files.partition { it.readText() == LocalServer.data("engine/acl/game.acl") }.let { it.first.single() to it.second.single() }
        BriroRex.stopGameBooster()
        waitFor(20) { events.contains("Stop") }
        // An old timestamp shows whether the restart rewrites this file: a kept file keeps
        // 1_000_000.
        game.setLastModified(1_000_000L)
        // Changed content no longer matches the expected MD5, so the next boost must fetch this
        // file again.
        default.writeText("DOMAIN,changed,DIRECT\n")
        events.clear()
        // The engine is already up, so only a fresh screen is needed to boost from, without
        // running startEngine again.
        BriroRex.boosterById(Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), 101)
        started()
        assertEquals("Start 101", events.last())
        assertEquals(1_000_000L, game.lastModified())
        assertEquals(LocalServer.data("engine/acl/default.acl"), default.readText())
    }
}
