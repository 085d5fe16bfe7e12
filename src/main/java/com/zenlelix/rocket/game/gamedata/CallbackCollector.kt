/*
 * Runs the optional callback once per emitted list, ignoring the list's contents.
 */
package com.zenlelix.rocket.game.gamedata

import kotlinx.coroutines.flow.FlowCollector

internal class CallbackCollector(val callback: (() -> Unit)?): FlowCollector<List<Any>> {

    override suspend fun emit(value: List<Any>) {
        callback?.invoke()
    }
}
