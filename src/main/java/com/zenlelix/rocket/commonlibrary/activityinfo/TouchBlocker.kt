/*
 * Touch listener that consumes only move events, while down and up events still reach the view.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.view.MotionEvent
import android.view.View

internal object TouchBlocker : View.OnTouchListener {

    override fun onTouch(
        v: View?,
        event: MotionEvent
    ): Boolean {
        return event.actionMasked == MotionEvent.ACTION_MOVE
    }
}
