/*
 * Adapts a Kotlin lambda to Runnable by calling it and dropping its result.
 */
package com.taptap.compat.account.ui.sdk

internal class FunctionRunnable(private val function: () -> Any?) : Runnable {

    override fun run() {
        function()
    }

}
