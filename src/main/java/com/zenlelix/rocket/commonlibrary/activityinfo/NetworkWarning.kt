/*
 * Extension functions on ViewGroup manage one no-network banner, found by the tag
 * "ll_net_exception" in the group or any descendant. Showing inflates and appends the banner only
 * when no tagged view exists yet, then sets its text and makes it visible. Hiding sets it GONE
 * without removing it, so later shows reuse the same view.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper

/**
 * 是否已经显示无网络的提示框
 */
fun ViewGroup.isShowNoInternetConnectionWarning(): Boolean {
    val warningTag = "ll_net_exception"
    val warningView = findViewWithTag<LinearLayout>(warningTag)
    // A banner that was hidden still exists, but it counts as not shown.
    return warningView != null && warningView.visibility == View.VISIBLE
}

/**
 * 显示无网络的提示框
 */
fun ViewGroup.showNoInternetConnectionWarning(
    tipsText: String = StringResHelper.getFormattedString(R.string.alertTopNetworkErrorContent)
) {
    val warningTag = "ll_net_exception"
    if (findViewWithTag<View>(warningTag) == null) {
        val inflater = LayoutInflater.from(context)
        val warningView = inflater.inflate(R.layout.network_anomaly_warn, null)
            .findViewById<LinearLayout>(R.id.ll_net_exception)

        // This is a fixed height of 86dp converted to pixels: density 2.0 gives 86*2-0.5 = 171.5,
        // truncated to 171.
        val sw = context.resources.displayMetrics.density
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (86 * sw - 0.5).toInt()
        )
        warningView.layoutParams = layoutParams
        warningView.tag = warningTag
        addView(warningView)
    }
    val warnView = findViewWithTag<LinearLayout>(warningTag)
    // Only the first child receives the text, and only when it is a TextView.
    val child = warnView.children.first()
    if (child is TextView) {
        child.text = tipsText
    }
    warnView.visibility = View.VISIBLE
}

/**
 * 隐藏无网络的提示框
 */
fun ViewGroup.hideNoInternetConnectionWarning() {
    val warningTag = "ll_net_exception"
    val warningView = findViewWithTag<LinearLayout>(warningTag)
    warningView?.visibility = View.GONE
}
