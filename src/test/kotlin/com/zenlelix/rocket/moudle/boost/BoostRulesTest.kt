package com.zenlelix.rocket.moudle.boost

import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.moudle.boost.features.netcheck.NetworkResult
import com.zenlelix.rocket.moudle.boost.viewmodel.BoostPingMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the boost screens rest on: the network check's conclusion and advice, the ping history. */
@RunWith(RobolectricTestRunner::class)
class BoostRulesTest {

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** A check's figures: [delay] and [loss] on the Wi-Fi router's path, [stable] its jitter score. */
    private fun result(delay: Int, loss: Int, stable: Int, overseas: Boolean = false) = NetworkResult(
        delay, loss, stable, 20, 0, 0, 20, 0, 0, 20, 0, 0,
        delay, 20, true, true, overseas, false, listOf(delay), listOf(20)
    )

    @Test
    fun conclusionAndAdviceFollowTheMeasuredFigures() {
        val good = result(delay = 99, loss = 4, stable = 1)
        assertEquals(string(R.string.boost_network_good), good.conclusion)
        assertTrue(good.allGood && good.advices.isEmpty())

        // Loss from 5 and jitter from 2: the combined text, not loss alone.
        assertEquals(string(R.string.boost_network_loss_stable_bad), result(delay = 20, loss = 5, stable = 2).conclusion)
        assertEquals(string(R.string.boost_network_delay_bad), result(delay = 100, loss = 0, stable = 0).conclusion)

        // An overseas server with a high delay gets the overseas advice.
        val overseas = result(delay = 180, loss = 0, stable = 0, overseas = true)
        assertTrue(overseas.advices.any { it.toString() == string(R.string.boost_advance_overseas) })
    }

    @Test
    fun pingHistoryKeepsTheLast30() {
        repeat(31) { BoostPingMonitor.timeUpdated(101, it.toLong(), PingInfo(delayDefault = it)) }
        val history = BoostPingMonitor.getPingHistory()
        assertEquals(30, history.size)
        assertEquals((1..30).toList(), history.map { it.delayDefault })
        BoostPingMonitor.ended()
        assertTrue(BoostPingMonitor.getPingHistory().isEmpty())
    }
}
