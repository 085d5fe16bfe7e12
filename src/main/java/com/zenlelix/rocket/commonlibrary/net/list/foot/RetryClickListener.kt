/*
 * Adapts a retry lambda into a view click listener.
 */
package com.zenlelix.rocket.commonlibrary.net.list.foot

import android.view.View

internal class RetryClickListener(private val retry: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        retry.invoke()
    }

}
