/*
 * Small View helpers for visibility, enabled state and the soft keyboard, each a single assignment
 * or InputMethodManager call.
 */
package com.taptap.compat.account.base.extension

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

internal fun View.gone() {
    this.visibility = View.GONE
}

internal fun View.visible() {
    this.visibility = View.VISIBLE
}

internal fun View.invisible() {
    this.visibility = View.INVISIBLE
}

internal fun View.disable() {
    this.isEnabled = false
}

internal fun View.enable() {
    this.isEnabled = true
}

internal fun View.hideKeyboard() {
    val inputMethodManager = this.context
        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides any keyboard tied to this view's window, with flags 0.
    inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
}

internal fun View.showKeyboard() {
    val inputMethodManager = this.context
        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Requests the keyboard for this view itself rather than its window, with flags 0.
    inputMethodManager.showSoftInput(this, 0)
}
