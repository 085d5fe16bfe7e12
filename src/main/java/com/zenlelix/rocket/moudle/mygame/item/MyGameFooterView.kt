/*
 * A list footer that switches among three looks: an error hint where tapping anywhere retries, a
 * spinner that starts the next page load, and an end-of-list marker with an optional "show played"
 * link. updateState is the only entry point and picks the first matching case, with error taking
 * precedence over hasMore. The link's listener is attached once at inflation, while the footer's
 * own click listener is rebuilt on every update.
 */
package com.zenlelix.rocket.moudle.mygame.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.activityinfo.setUnderlineText
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.moudle.mygame.helper.AppHelper
import com.zenlelix.rocket.mygame.R

class MyGameFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.mygame_item_footer, this)
        findViewById<TextView>(R.id.common_foot_show_played)?.setOnClickListener(ShowPlayedClickListener())
    }

    /**
     * Each call with no error and hasMore true runs more synchronously, so every such call
     * requests another page.
     */
    fun updateState(hasMore: Boolean, error: Throwable?, retry: () -> Unit, more: () -> Unit) {
        // Drops any retry listener left from an earlier error state, so taps on the loading or end
        // footer do nothing.
        setOnClickListener(null)
        if (error != null) {
            findViewById<TextView>(R.id.common_foot_hint).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.common_foot_progress).visibility = View.GONE
            findViewById<View>(R.id.common_foot_no_more).visibility = View.GONE
            findViewById<TextView>(R.id.common_foot_hint).text = context.getString(com.zenlelix.rocket.commonlibrary.R.string.common_foot_error_hint)
            setOnClickListener(RetryClickListener(retry))
            findViewById<TextView>(R.id.common_foot_show_played).visibility = View.GONE
        } else if (hasMore) {
            findViewById<TextView>(R.id.common_foot_hint).visibility = View.GONE
            findViewById<ProgressBar>(R.id.common_foot_progress).visibility = View.VISIBLE
            findViewById<View>(R.id.common_foot_no_more).visibility = View.GONE
            more.invoke()
            findViewById<TextView>(R.id.common_foot_show_played).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.common_foot_hint).visibility = View.GONE
            findViewById<ProgressBar>(R.id.common_foot_progress).visibility = View.GONE
            findViewById<View>(R.id.common_foot_no_more).visibility = View.VISIBLE
            findViewById<TextView>(R.id.common_foot_hint).text = context.getString(com.zenlelix.rocket.commonlibrary.R.string.common_foot_empty_hint)
            if (AppHelper.isLoggedInAndNotLite()) {
                findViewById<TextView>(R.id.common_foot_show_played).visibility = View.VISIBLE
                findViewById<TextView>(R.id.common_foot_show_played)?.setUnderlineText()
            } else {
                findViewById<TextView>(R.id.common_foot_show_played).visibility = View.GONE
            }
        }
    }

    /**
     * Wraps the retry lambda so that in the error state the whole footer acts as the retry button.
     */
    private class RetryClickListener(val retry: () -> Unit): View.OnClickListener {
        override fun onClick(v: View?) {
            retry()
        }
    }

    private class ShowPlayedClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            // Rapid repeat taps, as judged by ClickThrottle, are ignored.
            if (ClickThrottle.isFastClick()) {
                return
            }
            BriroRexState.applyDoubleChannel(true)
        }
    }
}
