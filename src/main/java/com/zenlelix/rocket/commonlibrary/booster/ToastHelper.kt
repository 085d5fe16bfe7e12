/*
 * Shows short and long toasts from a string or a string resource, always using the application
 * context. Each show method builds the Toast, passes it to hookToastHandler and only then calls
 * show(). On API 25 this puts the wrapping SafeToastHandler in place before the toast's messages
 * are handled.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zenlelix.rocket.base.app.BaseApplication

object ToastHelper {

    fun showLongToast(content: String) {
        Toast.makeText(BaseApplication.instance, content, Toast.LENGTH_LONG).apply {
            hookToastHandler(this)
            show()
        }
    }

    fun showShortToast(content: String) {
        Toast.makeText(BaseApplication.instance, content, Toast.LENGTH_SHORT).apply {
            hookToastHandler(this)
            show()
        }
    }

    fun showLongToast(resId: Int) {
        Toast.makeText(BaseApplication.instance, resId, Toast.LENGTH_LONG).apply {
            hookToastHandler(this)
            show()
        }
    }

    fun showShortToast(resId: Int) {
        Toast.makeText(BaseApplication.instance, resId, Toast.LENGTH_SHORT).apply {
            hookToastHandler(this)
            show()
        }
    }

    /**
     * On API 25 only, replaces the Toast's internal handler with one bound to the current
     * thread's looper that catches exceptions thrown while handling its messages.
     */
    private fun hookToastHandler(toast: Toast) {
        // Every other API level returns here and leaves the Toast unchanged.
        if (Build.VERSION.SDK_INT != 25) return
        try {
            val mTN = Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }
            val mTNObj = mTN[toast]
            val mHandler = mTNObj.javaClass.getDeclaredField("mHandler")
            mHandler.isAccessible = true
            val originalHandler = mHandler[mTNObj] as? Handler
            // A thread without a looper cannot back a Handler, so the toast keeps its original
            // handler.
            val looper = Looper.myLooper() ?: return
            mHandler[mTNObj] = SafeToastHandler(originalHandler, looper)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
