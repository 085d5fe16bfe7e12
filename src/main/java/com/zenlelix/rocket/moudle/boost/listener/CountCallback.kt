/*
 * A single-method callback that receives an updated integer count.
 */
package com.zenlelix.rocket.moudle.boost.listener

interface CountCallback {
    fun onCountChanged(count: Int)
}
