/*
 * Immutable MvRx state for the node list; until the first refresh it holds an empty list, no
 * selection and Uninitialized.
 */
package com.zenlelix.rocket.moudle.boost.features.node

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean

data class NodeListState(
        val nodeList: List<BoosterNodeBean> = listOf(),
        val selectedId: String? = null,
        val request: Async<Any> = Uninitialized
) : MvRxState
