/*
 * Shorthand setters for a View's enabled flag and visibility.
 */
package com.zenlelix.rocket.base.util

import android.view.View

fun View.disable() {
    isEnabled = false
}

fun View.enable() {
    isEnabled = true
}

/**
 * INVISIBLE keeps the view's layout space, whereas GONE below releases it.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
