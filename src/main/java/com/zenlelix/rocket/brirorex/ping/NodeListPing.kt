/*
 * Pings every enabled node concurrently and stores each node's average delay on it. Each NodePing
 * reports through finishCallBack, and a shared atomic counter tracks finished nodes. The last one
 * hands the full list, disabled nodes included, to the callback on the main dispatcher.
 */
package com.zenlelix.rocket.brirorex.ping

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 节点列表并发ping
 */
class NodeListPing(private val nodeList: List<BoosterNodeBean>) {

    fun ping(callBack: (List<BoosterNodeBean>) -> Unit) {
        // 拿出可用的节点
        val availableNodeList = nodeList.filter { d -> d.enable }
        // ping 结束的数量
        val finishSize = AtomicInteger()
        // 并发 ping 每个节点的延迟情况
        availableNodeList.forEach { host ->
            if (host.enable) {
                NodePing(host, pingTimes = 5, socketTimeout = 3 * 1000, interval = 1000).apply {
                    // Only records with a received time count: delays 40 and 60 average to 50, and
                    // if none were received the average is NaN, which is stored as 460.
                    finishCallBack = { records ->
                        val delayList = records.filter { it.receivedTime != null }
                        val delay = delayList.map { it.delay }.average()
                        host.delay = if (delay.isNaN()) {
                            460
                        } else {
                            delay.toInt()
                        }
                        val finished = finishSize.incrementAndGet()
                        PingConfig.pingLog("NodeListPing ${host.title}:${host.delay} 进度finishSize=${finished} - ${availableNodeList.size}")
                        if (finished == availableNodeList.size) {
                            // Only the finish whose increment reaches the list size launches this,
                            // so the callback runs once.
                            GlobalScope.launch(Dispatchers.Main) {
                                callBack(nodeList)
                            }
                        }
                    }
                }.start()
            }
        }
    }
}
