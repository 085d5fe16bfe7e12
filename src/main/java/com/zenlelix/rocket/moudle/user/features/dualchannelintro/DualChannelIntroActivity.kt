/*
 * Displays a static explanation screen, except that the first asterisk in its tips text is
 * recolored red at startup. It also reports a page view and plays a right-side exit animation when
 * leaving. The companion start resolves the hosting activity from any Context and launches through
 * startActivityWithPath.
 */
package com.zenlelix.rocket.moudle.user.features.dualchannelintro

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.moudle.user.R

class DualChannelIntroActivity: CommonBaseActivity() {

    companion object {
        fun start( context: Context ) {
            context.scanForActivity()?.startActivityWithPath(Intent( context, DualChannelIntroActivity::class.java) )
        }
    }

    override fun getScreenUrl(): String = PagePaths.dualChannelExplanationPath

    override fun getLayoutId(): Int = R.layout.user_activity_dual_channel_intro

    override fun getTitleText(): String {
        return getString(R.string.dualChannelExplanationPageTitle)
    }

    override fun initViews() {

        //将提示文字中的 * 标为红色
        val tv = findViewById<TextView>(R.id.dualchannel_explanation_tips)
        val s = tv.text
        // Only the first asterisk is located, so any later asterisks keep the default text color.
        val start = s.indexOf("*")
        val spannableString = SpannableString(s)
        // The span covers exactly one character, [start, start + 1): for tips text "Note* ..."
        // start is 4 and only index 4 turns red.
        spannableString.setSpan(ForegroundColorSpan(ColorUtils.getColor(R.color.GB_Primary_Red)), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.dualchannel_explanation_tips).text = spannableString
        // The page view is reported after the text is rewritten, once per initViews call.
        sendPageView()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // No enter animation is given; only the closing screen animates out with right_out.
        overridePendingTransition(0, R.anim.right_out)
    }
}
