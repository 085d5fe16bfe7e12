/*
 * Builds the whole bar in code once, in init, and show only fills in texts, the close icon's
 * visibility and the click actions, so one bar can be shown again with other content. Children sit
 * left to right as close icon, text, then button text.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.zenlelix.rocket.commonlibrary.R

/**
 * The tip bar at the bottom of a screen (My Games' sign-in tip, Mine's notification tip): a text, a
 * button and, when asked, a close icon.
 */
class BottomTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val textView = TextView(context)
    private val cancelView = ImageView(context)
    private val confirmView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The same 12 dp, converted to pixels for the screen's density, pads all four sides.
        val padding = SizeUtils.dp2px(12f)
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(ContextCompat.getColor(context, R.color.v2_common_bg_primary_color))
        textView.setTextColor(ContextCompat.getColor(context, R.color.v2_common_content_color))
        confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_primary))
        cancelView.setImageResource(R.drawable.ic_gb_close)
        addView(cancelView, LayoutParams(SizeUtils.dp2px(20f), SizeUtils.dp2px(20f)))
        // Width 0 with weight 1 gives the text all the room the icon and the button leave, so long
        // text wraps rather than pushing the button off the bar.
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(confirmView)
    }

    fun show(
        @StringRes text: Int,
        @StringRes button: Int,
        showCancel: Boolean = false,
        onCancelClicked: (() -> Unit)? = null,
        onConfirmClicked: (() -> Unit)? = null
    ) {
        textView.setText(text)
        confirmView.setText(button)
        // GONE rather than INVISIBLE, so without the icon the text starts right at the left
        // padding.
        cancelView.visibility = if (showCancel) VISIBLE else GONE
        // Each call replaces both listeners, dropping earlier callbacks; a null callback makes the
        // click do nothing.
        cancelView.setOnClickListener { onCancelClicked?.invoke() }
        confirmView.setOnClickListener { onConfirmClicked?.invoke() }
    }
}
