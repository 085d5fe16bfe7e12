/*
 * Logs each boosterStart result as JSON and then passes the same object downstream, so collectors
 * receive the value only after the log line is written.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.BoosterStartBean
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回 boosterStart 接口数据并记录日志
 */
class BoosterStartMapCollector(
    private val collector: FlowCollector<BoosterStartBean>,
    private val outer: BoosterStartMapFlow
): FlowCollector<BoosterStartBean> {

    override suspend fun emit(value: BoosterStartBean) {
        val startBean = value

        // The whole bean is serialized with Gson on every emission.
        BoosterLogger.i("boosterStart startBean=${GsonUtils.toJson(startBean)}")

        collector.emit(startBean)
    }
}
