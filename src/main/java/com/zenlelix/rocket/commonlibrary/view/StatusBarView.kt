/*
 * Forces this text view's height to the status bar height whenever its context is an Activity, so
 * it can sit under an immersive status bar as a spacer. Its width is measured normally.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.gyf.immersionbar.ImmersionBar

class StatusBarView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A context that is not itself an Activity, such as a wrapped one, gives null here, and
        // the parent's height spec is then kept.
        val statusBarHeight = (context as? Activity)?.let {
            ImmersionBar.getStatusBarHeight(it)
        }
        if (statusBarHeight != null) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
