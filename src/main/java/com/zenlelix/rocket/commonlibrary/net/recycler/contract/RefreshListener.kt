/*
 * Single callback that CommonListView invokes when a refresh is requested.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.contract

interface RefreshListener {
    fun onRefresh()
}
