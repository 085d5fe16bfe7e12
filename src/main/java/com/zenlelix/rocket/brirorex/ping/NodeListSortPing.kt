package com.zenlelix.rocket.brirorex.ping

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * ping 节点列表，并按延迟升序排序
 */
class NodeListSortPing(val nodeList: List<BoosterNodeBean>) {

    private val pingList = mutableListOf<NodePing>()

    /**
     * 开始 ping
     */
    private fun start() {
        pingList.forEach {
            it.start()
        }
    }

    /**
     * 停止 ping
     */
    private fun stop() {
        pingList.forEach {
            // ping 停止
            it.stop()

            val pingSize = it.recordList
            val delay = pingSize.map { d -> d.delay }.sum()
            // This divides by the records taken. Delays 40 and 60 give 100 / 2 =
            // 50. The result is NaN when no record was taken.
            val pingAverage = (delay / pingSize.size.toFloat())
            it.nodeBean.delay = if (pingAverage.isNaN()) { 460 } else { pingAverage.toInt() }

            PingConfig.pingLog("NodeListSortPing ${it.nodeBean.title}:${it.nodeBean.delay}")
        }
    }

    /**
     * 开始并发 ping 列表，并把 ping 结果排序
     */
    suspend fun pingSort(): List<BoosterNodeBean> {
        // This channel keeps only the latest signal, and only the first signal is ever received.
        val channel = Channel<Boolean>(Channel.CONFLATED)
        nodeList.forEach {
            pingList.add(
                NodePing(it, pingTimes = 5, socketTimeout = 3 * 1000, interval = 1000).apply {
                    this.finishCallBack = {
                        GlobalScope.launch(Dispatchers.Main) {
                            channel.send(true)
                        }
                    }
                }
            )
        }

        this.start()
        // A node with no ping address or socket never starts, so with none running no signal comes.
        if (pingList.none { it.isStart }) channel.send(true)
        // 等到第一个节点 ping 完成后停止全部
        channel.receive()
        // Every node stops once any one finishes, so slower nodes are rated on partial records.
        this.stop()

        // The list is sorted by ascending delay, so the fastest node comes first.
        return nodeList.sortedBy { d -> d.delay }
    }
}
