/*
 * Builds the about screen: a version label, an update entry, a store-rating entry, privacy and
 * terms links, a hidden debug trigger on the logo, and an optional QQ group row. initViews calls
 * registerObserver, which sets up the version text and update entry, then getProgressBar, which
 * wires the remaining listeners and decides whether the QQ row is shown, and finally sends a page
 * view. AppPreferences.appType values 1 and 2 mean an update is offered, and both the initial
 * display and the click handler check them. clickCount is the only mutable state and is shared
 * across logo taps.
 */
package com.zenlelix.rocket.moudle.user.features.intro

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.LanguageUtils
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.booster.QqHelper
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.widget.web.WebPageActivity
import com.zenlelix.rocket.link.TapJumper
import com.zenlelix.rocket.link.openUrl
import com.zenlelix.rocket.moudle.user.R

class AboutActivity: CommonBaseActivity() {

    companion object {
        fun start( context: Context ) {
            context.scanForActivity()?.startActivityWithPath(Intent( context, AboutActivity::class.java) )
        }
    }

    override fun getScreenUrl(): String = PagePaths.aboutPath

    /**
     * Counts logo taps for the life of this activity and is never reset, so the thresholds below
     * are crossed only once per screen instance.
     */
    private var clickCount = 0
    private val mMainHandler = Handler()

    override fun getLayoutId(): Int = R.layout.user_activity_about

    override fun getTitleText(): String {
        return StringResHelper.getFormattedString(R.string.aboutPageTitle)
    }

    override fun initViews() {
        registerObserver()
        getProgressBar()
        sendPageView()
    }

    @SuppressLint("SetTextI18n")
    private fun registerObserver() {
        val language = LanguageUtils.getAppliedLanguage()
        // A trailing space is added only when the applied language code contains "en". A null
        // locale or a null language code yields an empty suffix.
        val appendSpace = if (null != language && null != language.language && language.language.contains("en")) " " else ""
        findViewById<TextView>(R.id.version).text = "V ${AppPreferences.instance.storage?.versionName}$appendSpace"
        // For appType 1 or 2 the update tip is shown. For any other value the "latest version"
        // status is appended to the version text and the tip is hidden.
        if( AppPreferences.instance.appType == 1 || AppPreferences.instance.appType == 2 ) {
            findViewById<View>(R.id.setting_about_update_tip).visible()
        }else{
            findViewById<TextView>(R.id.version).text = findViewById<TextView>(R.id.version).text.toString() + getString(R.string.aboutPageVersionStatusLatest)
            findViewById<View>(R.id.setting_about_update_tip).gone()
        }
        // appType is read again on each tap rather than cached, so the action follows the value at
        // click time.
        findViewById<ConstraintLayout>(R.id.setting_about_update_container).setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            if( AppPreferences.instance.appType == 1 || AppPreferences.instance.appType == 2 ) {
                // Play Store installs open the store listing, and other installs open the app
                // download URL.
                if (SystemUtils.isGooglePlay()) {
                    openUrl(this@AboutActivity, UrlConfig.playStoreUrl)
                } else {
                    openUrl(this@AboutActivity, UrlConfig.appUrl)
                }
            }else{
                ToastHelper.showLongToast(R.string.setting_about_update_version_last)
            }
        }
    }

    private fun getProgressBar() {
        findViewById<ConstraintLayout>(R.id.setting_about_vote_container).setOnClickListener {
            // This listener has no click throttle, unlike the update and QQ rows.
            TapJumper.openGameStore(this)
        }
        findViewById<TextView>(R.id.privacy_text).setOnClickListener {
            WebPageActivity.openWebPage(
                this@AboutActivity,
                StringResHelper.getFormattedString(R.string.webPagePrivacyPolicyTitle),
                UrlConfig.privacyPolicyUrl
            )
        }
        findViewById<TextView>(R.id.user_text).setOnClickListener {
            WebPageActivity.openWebPage(this@AboutActivity, StringResHelper.getFormattedString(R.string.webPageUserTermTitle), UrlConfig.termsUrl)
        }
        findViewById<ImageView>(R.id.aboutIcon).setOnClickListener {
            // Taps count when debug is anything but false, including when storage is null (null !=
            // false is true), or when the device is a test device.
            if (AppPreferences.instance.storage?.debug != false || SystemUtils.isTestDevice()) {
                clickCount++
                if (clickCount > 3) {
                    findViewById<TextView>(R.id.version).text = "V ${AppPreferences.instance.storage?.versionName}-${AppPreferences.instance.storage?.versionType}(${AppPreferences.instance.storage?.versionCode})-${AppPreferences.instance.storage?.versionTypeCode}"
                }
                if (clickCount > 6) {
                    AppActions.openDebugPage( this )
                }
            }
        }
        //修改关于LOGO
        if (SystemUtils.isIoChannel()) {
            findViewById<ImageView>(R.id.aboutIcon).setImageResource(R.drawable.ic_about_io_logo)
        }
        // The QQ group is read once from the current boostEvent value at init, so later updates to
        // that value do not refresh this row.
        val qq = BriroRexState.instance.boostEvent.value?.getThirdPlatformConfig()?.qqGroup
        // An empty or missing group, or the io channel, hides both the QQ row and its divider.
        // Otherwise both are shown together.
        if (qq.isNullOrEmpty() || SystemUtils.isIoChannel()) {
            findViewById<ConstraintLayout>(R.id.setting_about_qq_container).gone()
            findViewById<View>(R.id.setting_about_vote_divide).gone()
        } else {
            findViewById<View>(R.id.setting_about_vote_divide).visible()
            findViewById<ConstraintLayout>(R.id.setting_about_qq_container).visible()
            findViewById<ConstraintLayout>(R.id.setting_about_qq_container).setOnClickListener {
                // 防抖
                if (ClickThrottle.isFastClick()) {
                    return@setOnClickListener
                }

                // The toast text is passed along so the helper can confirm the copy to the user.
                QqHelper.openQqChat( this@AboutActivity, getString(R.string.toastQQCopySuccess) )
            }
            // The raw group number is shown as the tip text and is underlined below.
            findViewById<TextView>(R.id.setting_about_vote_qq_tip).text = qq
            // The underline flag is added to the existing paint flags, which are kept.
            val qqTip = findViewById<TextView>(R.id.setting_about_vote_qq_tip)
            qqTip.paint.flags = qqTip.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Same exit transition as the other intro screens: no enter animation and right_out for
        // the closing page.
        overridePendingTransition(0, R.anim.right_out)
    }
}
