/*
 * Shows the selectable languages in a list and switches the app language when a different one is
 * tapped. initViews builds the adapter through getProgressBar, which takes the options from
 * LanguageManager and preselects the locale resolved from the current configuration. A tap reaches
 * applyLanguage, which updates the adapter's mark, closes the screen and then asks AppActions to
 * change the language.
 */
package com.zenlelix.rocket.moudle.user.features.languagesettings

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageDto
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.moudle.user.R
import org.jetbrains.anko.configuration

class LanguageSettingsActivity : CommonBaseActivity() {


    private var adapter: LanguageAdapter ?= null

    companion object {
        fun start(context: Context) {
            context.scanForActivity()?.startActivityWithPath(
                Intent(context, LanguageSettingsActivity::class.java)
            )
        }
    }

    override fun getLayoutId() = R.layout.user_activity_language_settings

    override fun getScreenUrl() = PagePaths.languagesPath

    override fun getTitleText() = getString(R.string.languageSettingPageTitle)

    /**
     * The exit uses the right_out animation, and passing 0 gives the screen beneath no enter
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.right_out)
    }

    override fun initViews() {
        getProgressBar()
        sendPageView()
    }

    private fun registerObserver(): List<LanguageDto> {
        return LanguageManager.getLanguageOptions()
    }

    private fun getProgressBar() {
        // The configuration locale is resolved through LanguageManager before it reaches the
        // adapter, whose selection test is plain equality with each option's locale.
        val locale = configuration.locale
        val reallyLocale = LanguageManager.getResolvedLocale(locale)
        adapter = LanguageAdapter(registerObserver(), reallyLocale) {
            applyLanguage(it)
        }
        val recycleView = findViewById<RecyclerView>(R.id.rv_list)
        recycleView.adapter = adapter
    }

    private fun applyLanguage(language: LanguageDto) {
        val newLocale = language.locale
        // Tapping the language that is already selected does nothing. Otherwise the mark is
        // refreshed and the activity finishes before the language change is requested.
        if (newLocale != adapter?.locale) {
            adapter?.locale = language.locale
            adapter?.notifyDataSetChanged()
            finish()
            AppActions.changeLanguage(language.locale)
        }
    }

}
