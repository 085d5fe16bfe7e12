/*
 * Declares one no-argument reset callback for implementers to react to.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.contract

interface StateListener {

    fun onReset()

}
