/*
 * Shows toasts on the main thread through one shared Toast built by CenterToastFactory from the
 * session's application context. showToast reuses that instance and only swaps its text, dropping
 * a repeat of the same message within four seconds. showPositionedToast cancels it and builds a
 * new one with the requested gravity and duration. Calls from other threads are posted to the main
 * looper, and both paths record the last message and show time that the repeat check reads.
 */
package com.taptap.compat.account.base.display

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.taptap.compat.account.base.R
import com.taptap.compat.account.base.session.AccountSession

/**
 * Toast 帮助类（内部使用）
 * 提供 Toast 显示功能，使用自定义布局居中显示
 */
internal object ToastHelper {
    /**
     * Only main-thread code reads or writes these three fields, since both private show methods
     * run only there.
     */
    private var currentToast: Toast? = null
    private var lastShowTime: Long = 0
    private var lastMessage: String? = null

    /**
     * 显示居中 Toast
     */
    fun showCenteredToast(msg: String?, duration: Int = Toast.LENGTH_LONG) {
        showToast(msg, duration, Gravity.CENTER)
    }

    /**
     * 显示 Toast，已有 Toast 时复用
     */
    fun showToast(
        msg: String?,
        duration: Int = Toast.LENGTH_LONG,
        gravity: Int = Gravity.CENTER,
    ) {
        // Null or empty messages return before any thread hop, so the later msg!! cannot fail.
        if (TextUtils.isEmpty(msg)) return

        if (isMainThread) {
            showToastInternal(msg!!, duration, gravity)
        } else {
            Handler(Looper.getMainLooper()).post {
                showToastInternal(
                    msg!!,
                    duration,
                    gravity,
                )
            }
        }
    }

    /**
     * 取消当前 Toast，并在指定位置显示新的 Toast
     */
    fun showPositionedToast(msg: String?, duration: Int, gravity: Int) {
        if (TextUtils.isEmpty(msg)) return

        if (isMainThread) {
            showToastNow(msg!!, duration, gravity, false)
        } else {
            Handler(Looper.getMainLooper()).post {
                showToastNow(msg!!, duration, gravity, false)
            }
        }
    }

    private fun showToastInternal(msg: String, duration: Int, gravity: Int) {
        if (TextUtils.isEmpty(msg)) return

        // The first use builds the toast and fixes its gravity, because the reuse branch never
        // calls setGravity; with no session context nothing is shown and the toast stays null.
        if (currentToast == null) {
            if (AccountSession.getInstance().getAccountInfo()?.getContext() == null) {
                return
            }
            val appContext = AccountSession.getInstance().getAccountInfo()?.getContext()!!.applicationContext
            currentToast = CenterToastFactory.createCenterToast(appContext, msg, duration)!!
            currentToast!!.setGravity(gravity, 0, 0)
        } else {
            val currentTime = System.currentTimeMillis()
            // Example: "A" shown at 0 ms, "A" again at 3000 ms is dropped, and at 5000 ms it shows
            // and resets the clock; "A", "B", "A" all show because lastMessage changes each time.
            if (msg == lastMessage) {
                // 相同消息且时间间隔小于 4 秒，不重复显示
                if (currentTime - lastShowTime < 4000) {
                    return
                }
            } else {
                // 消息内容不同时更新 Toast 内容
                val textView = currentToast!!.view!!.findViewById<View>(R.id.tv_toast_center_message) as TextView
                textView.text = msg
            }
        }

        lastShowTime = System.currentTimeMillis()
        lastMessage = msg
        currentToast!!.show()
    }

    private fun showToastNow(msg: String, duration: Int, gravity: Int, force: Boolean) {
        if (TextUtils.isEmpty(msg)) return

        // The old toast is cancelled before the context check, so with no session context the old
        // one disappears and nothing replaces it.
        if (currentToast != null) {
            currentToast!!.cancel()
        }

        val appContext = AccountSession.getInstance().getAccountInfo()?.getContext()?.applicationContext ?: return

        currentToast = CenterToastFactory.createCenterToast(appContext, msg, duration)
        currentToast?.setDuration(duration)
        currentToast!!.setGravity(gravity, 0, 0)

        lastShowTime = System.currentTimeMillis()
        lastMessage = msg
        currentToast!!.show()
    }

    private val isMainThread: Boolean
        get() = Looper.getMainLooper() == Looper.myLooper()
}
