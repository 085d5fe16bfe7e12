/*
 * Shows the footer row of a paged list in one of three states picked by updateState: an error hint
 * that retries on click, a progress bar that also asks for the next page, or a no-more spacer. The
 * layout is inflated once, and each later call only changes the visibility and text of its child
 * views.
 */
package com.zenlelix.rocket.commonlibrary.net.list.foot

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import com.zenlelix.rocket.commonlibrary.R

/**
 * Footer view for paged lists that shows a loading indicator, a hint text or a no-more placeholder
 */
class CommonAdapterFootView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_common_foot_view, this)
    }

    /**
     * The error check runs first, so an error wins even when loading is also true.
     */
    fun updateState(loading: Boolean, error: Throwable?, retry: () -> Unit, more: () -> Unit) {
        when {
            error != null -> {
                findViewById<TextView>(R.id.common_foot_hint).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.common_foot_progress).visibility = View.GONE
                findViewById<Space>(R.id.common_foot_no_more).visibility = View.GONE

                findViewById<TextView>(R.id.common_foot_hint).text = context.getString(R.string.common_foot_error_hint)
                // Clicking the whole footer, not only the hint, calls retry.
                setOnClickListener(RetryClickListener(retry))
            }
            loading -> {
                findViewById<TextView>(R.id.common_foot_hint).visibility = View.GONE
                findViewById<ProgressBar>(R.id.common_foot_progress).visibility = View.VISIBLE
                findViewById<Space>(R.id.common_foot_no_more).visibility = View.GONE

                // The next page is requested each time this method runs with loading true and no
                // error.
                more.invoke()
            }
            else -> {
                findViewById<TextView>(R.id.common_foot_hint).visibility = View.GONE
                findViewById<ProgressBar>(R.id.common_foot_progress).visibility = View.GONE
                findViewById<Space>(R.id.common_foot_no_more).visibility = View.VISIBLE

                // The hint text is set here while the hint view stays hidden in this state.
                findViewById<TextView>(R.id.common_foot_hint).text = context.getString(R.string.common_foot_empty_hint)
            }
        }
    }

}
