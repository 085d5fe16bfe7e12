/*
 * A cancelable dialog with no title, a transparent window background and a full-width layout from
 * R.layout.dialog_hint, with setters that fill its title, content text and two buttons.
 */
package com.taptap.installer.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.annotation.StringRes

import com.taptap.installer.R

class HintDialog(ctx: Context, themeResId: Int = 0) : Dialog(ctx, themeResId) {

  init {
    // requestFeature must run before setContentView, or Android throws.
    window!!.requestFeature(Window.FEATURE_NO_TITLE)
    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setContentView(R.layout.dialog_hint)
    // This runs after setContentView, and the MATCH_PARENT width makes the dialog span the screen.
    window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)
    setCancelable(true)
    setCanceledOnTouchOutside(true)
  }

  fun setTitleRes(@StringRes titleRes: Int) {
    // The setters rely on the views inflated from the layout in init.
    findViewById<TextView>(R.id.dialog_title).setText(titleRes)
  }

  fun setRightButton(@StringRes textRes: Int, listener: ((View) -> Unit)?) {
    val btn = findViewById<TextView>(R.id.dialog_btn_right)
    btn.setText(textRes)
    // A null listener clears any click handler; otherwise the lambda is wrapped as a
    // View.OnClickListener.
    btn.setOnClickListener(listener?.let { View.OnClickListener(it) })
  }

  fun setContentText(content: String) {
    findViewById<TextView>(R.id.dialog_content).text = content
  }

  fun setLeftButton(@StringRes textRes: Int, listener: ((View) -> Unit)?) {
    val btn = findViewById<TextView>(R.id.dialog_btn_left)
    btn.setText(textRes)
    btn.setOnClickListener(listener?.let { View.OnClickListener(it) })
  }
}
