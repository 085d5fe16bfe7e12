package com.zenlelix.rocket.commonlibrary.router

import j.b.b.a.a.a
import j.b.b.a.a.c
import j.b.b.a.a.k_2

interface ShareListener : k_2 {

    /**
     * Called when user share success
     */
    fun onShareSuccess()

    fun onShareFailure()

    fun onShareCancel()

    /**
     * Dispatches the share result to this listener
     */
    override fun a(cc: a?, cr: c?) {
        // Unlike login, 1 means cancel and -1 failure; a missing or unknown code calls nothing.
        when (cr?.a("key.share.result") as Int?) {
            0 -> onShareSuccess()
            1 -> onShareCancel()
            -1 -> onShareFailure()
        }
    }
}
