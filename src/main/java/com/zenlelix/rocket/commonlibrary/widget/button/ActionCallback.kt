/*
 * A generic single-method listener that receives one event of type T.
 */
package com.zenlelix.rocket.commonlibrary.widget.button

interface ActionCallback<T> {
    fun onEvent(event: T)
}
