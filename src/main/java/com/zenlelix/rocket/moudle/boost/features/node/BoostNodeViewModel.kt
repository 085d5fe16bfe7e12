/*
 * Loads node pings through BriroRex and publishes the ordered list, the current node name and a
 * Success request into NodeListState; an updating flag drops refresh calls while one is pending.
 */
package com.zenlelix.rocket.moudle.boost.features.node

import com.airbnb.mvrx.Success
import com.zenlelix.rocket.base.mvvm.BaseViewModel
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean

class BoostNodeViewModel(
        initial: NodeListState = NodeListState()
) : BaseViewModel<NodeListState>(initial) {

    private var updating = false

    fun refreshNodes(force: Boolean) {
        // Calls made before the pending callback clears the flag return without effect.
        if (updating) return

        updating = true
        BriroRex.updateNodeListPing {
            // Enabled nodes sorted by latency with boosting nodes first; disabled nodes go last.
            var livedData: List<BoosterNodeBean> = it?.filter { it.enable }
                    ?.sortedBy { it.delay }
                    ?.sortedByDescending { it.isBooster } ?: listOf()
            // sortedByDescending is stable, so booster nodes keep their latency order: C(30,
            // booster), A(50), B(120, booster) become C, B, A. A null list becomes an empty one.
            val disabledNodes = it?.filter { it.enable.not() } ?: listOf()
            if (disabledNodes.isNotEmpty()) {
                livedData = livedData.toMutableList().apply { addAll(disabledNodes) }
            }
            setState {
                copy(
                        nodeList = livedData,
                        selectedId = BriroRex.getNodeName(),
                        request = Success(livedData)
                )
            }
            updating = false
        }

    }
}
