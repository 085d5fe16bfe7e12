package com.zenlelix.rocket.commonlibrary.router

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponentCallback

interface ShareListener : IComponentCallback {

    /**
     * Called when user share success
     */
    fun onShareSuccess()

    fun onShareFailure()

    fun onShareCancel()

    /**
     * Dispatches the share result to this listener
     */
    override fun onResult(cc: CC?, cr: CCResult?) {
        // As ShareActivity sends them: 1 success, 0 cancel, -1 failure; a missing or unknown code calls nothing.
        when (cr?.getDataItem<Any>("key.share.result") as Int?) {
            1 -> onShareSuccess()
            0 -> onShareCancel()
            -1 -> onShareFailure()
        }
    }
}
