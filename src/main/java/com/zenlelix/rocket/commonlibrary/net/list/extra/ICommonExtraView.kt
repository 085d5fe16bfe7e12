/*
 * Base for every placeholder view; a subclass gets the state, the error if there is one, and a
 * retry callback it may attach to a control.
 */
package com.zenlelix.rocket.commonlibrary.net.list.extra

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class ICommonExtraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun showState(state: ExtraState, e: Throwable?, retry: () -> Unit)

}
