/*
 * Builds a Toast whose content is the inflated account_view_toast_center layout, with the message
 * placed in its tv_toast_center_message text view.
 */
package com.taptap.compat.account.base.display

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.taptap.compat.account.base.R

/**
 * 用于显示居中 Toast 的工厂类
 */
internal object CenterToastFactory {
    @JvmStatic
    fun createCenterToast(context: Context, msg: CharSequence?, duration: Int): Toast {
        val toast = Toast(context)
        // The layout is inflated with no parent, so its root layout attributes are ignored and
        // sizing is left to the Toast window.
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.account_view_toast_center, null)
        val textView: TextView = view.findViewById(R.id.tv_toast_center_message)
        textView.text = msg

        toast.setDuration(duration)
        toast.setView(view)
        return toast
    }
}
