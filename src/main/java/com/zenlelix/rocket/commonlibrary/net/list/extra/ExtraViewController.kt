/*
 * Turns list-loading events into placeholder states: LOADING, EMPTY and ERROR put extraView over
 * the list as a sticky view and pass it the state, while LOADED removes the sticky view. Empty and
 * error results also call finishLoading on the controller, and the retry callback handed to the
 * view calls controller.reload.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

import com.zenlelix.rocket.commonlibrary.net.recycler.CommonListView
import com.zenlelix.rocket.commonlibrary.net.recycler.utils.RecyclerController

class ExtraViewController(private val listView: CommonListView, var controller: RecyclerController) {

    /**
     * Replaceable; a new view is used from the next state change that shows it.
     */
    var extraView: ICommonExtraView = DefaultCommonExtraView(listView.context)

    private var state: ExtraState = ExtraState.LOADING

    fun updateEmpty(isEmpty: Boolean) {
        showState(if (isEmpty) ExtraState.EMPTY else ExtraState.LOADED, null)
        controller.finishLoading()
    }

    fun setLoading(isLoading: Boolean) {
        showState(if (isLoading) ExtraState.LOADING else ExtraState.LOADED, null)
    }

    fun setError(isError: Boolean, throwable: Throwable?) {
        showState(if (isError) ExtraState.ERROR else ExtraState.LOADED, throwable)
        controller.finishLoading()
    }

    private fun showState(state: ExtraState, e: Throwable?) {
        when (state) {
            ExtraState.LOADING,
            ExtraState.EMPTY,
            ExtraState.ERROR -> {
                listView.showStickyView(extraView)
                extraView.showState(state, e) {
                    controller.reload()
                }
            }

            ExtraState.LOADED -> listView.hideStickyView()
        }
    }

}
