/*
 * Builds the settings screen. initViews runs once: it fills the version, language, logout and
 * cache rows, wires the click handlers, registers the observers and sets the visibility of the
 * recommendation rows. Two switches mirror shared flags in BriroRexState; taps change or request a
 * change of a flag, and the observers write the flag's value back into the switch. The GMS row
 * follows GmsAssistant and GameInstallNotifier, and login callbacks keep the logout button in
 * step. Everything registered with observeForever or an add call must be removed in onDestroy,
 * which also cancels the cache coroutine.
 */
package com.zenlelix.rocket.moudle.user.features.setting

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.disable
import com.zenlelix.rocket.base.util.enable
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.booster.FileSizeFormatter
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.activityinfo.forbidMove
import com.zenlelix.rocket.commonlibrary.activityinfo.makeInvisible
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms.GmsAssistant
import com.zenlelix.rocket.link.isGmsInstalled
import com.zenlelix.rocket.moudle.user.R
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.user.features.dualchannelintro.DualChannelIntroActivity
import com.zenlelix.rocket.moudle.user.features.intro.AboutActivity
import com.zenlelix.rocket.moudle.user.features.languagesettings.LanguageSettingsActivity
import com.zenlelix.rocket.moudle.user.cache.CacheClear
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.configuration

class SettingActivity : CommonBaseActivity(), LoginListener {

    /**
     * Holds the cache-size coroutine so onDestroy can cancel it; each refreshCacheState call
     * replaces it.
     */
    private var coroutineJob: Job? = null
    /**
     * Created on first lookup and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private val doubleChannelObserver = Observer<Boolean> {
        // Null counts as off, so the switch is checked only when the flag is exactly true.
        var isOpen: Boolean = it == true
        findViewCached<SwitchMaterial>(R.id.switch_open_double)?.apply {
            this.isChecked = isOpen
        }
    }

    private val autoStartObserver = Observer<Boolean> {
        // Unlike the dual-channel switch, null counts as on here, so an unset flag shows the
        // switch checked.
        var isOpen = it ?: true
        findViewCached<SwitchMaterial>(R.id.switch_auto_start_game)?.apply {
            this.isChecked = isOpen
        }
    }

    private val gmsObserver = Observer<AppInfo> {
        // Null values are ignored, so this observer only ever reveals the GMS row and never hides
        // it. A non-null AppInfo shows the row and divider, updates the button and re-runs
        // initHeader.
        if (it != null) {
            findViewCached<ConstraintLayout>(R.id.tv_gms_parent)!!.visible()
            findViewCached<View>(R.id.component_gms_divide)!!.visible()
            findViewCached<GameActionButton>(R.id.tv_gms_tips)!!.update(it)
            initHeader()
        }
    }

    private val loginStateObserver = Observer<GameInstallNotifier.AppInstallData> {
        // The payload is ignored; any install event just recomputes which GMS header view is
        // shown.
        initHeader()
    }

    /**
     * Returns versionName plus a suffix for build types other than RC or Release. For example,
     * 2.1.0 with versionType Beta and code 3 gives 2.1.0-Beta.3. Stays empty when there is no
     * package info.
     */
    private fun getVersionInfo(): String {
        var versionInfo = ""
        packageManager?.let { pm ->
            val info = pm.getPackageInfo(packageName, 0)
            info?.let {
                var versionName: String? = it.versionName
                // Non-release builds append the build type and its code
                if (AppPreferences.storage?.versionType != "RC"
                    && AppPreferences.storage?.versionType != "Release") {
                    versionName = versionName + "-" + AppPreferences.storage?.versionType + "." + AppPreferences.storage?.versionTypeCode
                }
                if (versionName != null) {
                    versionInfo = versionName
                }
            }
        }
        return versionInfo
    }

    /**
     * Wires every click handler on the screen. It runs once from initViews3, before
     * registerObserver.
     */
    @SuppressLint("SetTextI18n")
    private fun hideLoading() {
        findViewCached<ImageView>(R.id.tv_double_channel_intro)!!.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            DualChannelIntroActivity.start(this)
        }

        findViewCached<SwitchMaterial>(R.id.switch_open_double)?.forbidMove()
        findViewCached<SwitchMaterial>(R.id.switch_open_double)!!.setOnClickListener {
            // A switch tap has already toggled the checked state before this listener runs, so
            // without permission the dialog is shown and the switch is forced back off.
            if (!AppPreferences.isHasDualChannelPermission) {
                DialogHelper.showMessageDialog(
                    this,
                    "",
                    getString(R.string.alertUserPageOpenDualChannelDisableContent),
                    getString(R.string.alertUserPageOpenDualChannelDisableButtonTextOK),
                    ""
                )
                findViewCached<SwitchMaterial>(R.id.switch_open_double)?.isChecked = false
                return@setOnClickListener
            }
            // isCancel is true whenever the flag is not exactly true, so a false or null flag
            // sends requestDoubleChannel(true). The same value is logged as is_cancel.
            var isCancel = BriroRexState.doubleChannelEnabled.value != true
            BriroRexState.requestDoubleChannel(isCancel)

            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("DualChannel")
                putParam("is_cancel", isCancel)
            }.trackPerform()
        }

        findViewCached<SwitchMaterial>(R.id.switch_auto_start_game)?.forbidMove()
        findViewCached<SwitchMaterial>(R.id.switch_auto_start_game)!!.setOnClickListener {
            // Only an explicit false becomes true; true or null both become false. An unset flag,
            // which autoStartObserver shows as on, is therefore switched off on the first tap.
            var isCancel = BriroRexState.gameModeActive.value == false
            BriroRexState.gameModeActive.value = isCancel

            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("Autostart")
                putParam("is_cancel", isCancel)
            }.trackPerform()
        }

        findViewCached<ConstraintLayout>(R.id.tv_go2_language_setting_container)!!.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            LanguageSettingsActivity.start(this)
        }

        findViewCached<ConstraintLayout>(R.id.frame_go2_app_intro)!!.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            AboutActivity.start(this)
        }

        findViewCached<TextView>(R.id.tv_log_out)!!.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            // The confirm callback logs out, hides the button and closes the screen; cancelling
            // changes nothing.
            DialogHelper.showMessageDialog(
                this,
                null,
                getString(R.string.user_setting_exit_dialog_content),
                getString(R.string.user_setting_exit_dialog_button_sure),
                getString(R.string.user_setting_exit_dialog_button_cancel),
                {
                    UserModule.service.logout()
                    findViewCached<TextView>(R.id.tv_log_out)?.gone()
                    finish()
                }
            )
        }

        findViewCached<ConstraintLayout>(R.id.setting_cache_clear_container)!!.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            // The message embeds the size text currently shown, so it reflects the last
            // refreshCacheState result, or 0MB after an earlier clear.
            DialogHelper.showMessageDialog(
                this,
                null,
                getString(
                    R.string.setting_cache_clear_msg,
                    findViewCached<TextView>(R.id.setting_cache_clear_size)!!.text
                ),
                getString(R.string.setting_cache_clear_dialog_confirm),
                getString(R.string.user_setting_exit_dialog_button_cancel),
                {
                    CacheClear.clear(this)
                    // The row is disabled and the label set to 0MB directly, without measuring the
                    // cache again.
                    findViewCached<ConstraintLayout>(R.id.setting_cache_clear_container)!!.disable()
                    findViewCached<TextView>(R.id.setting_cache_clear_size)!!.text = "0MB"
                    ToastHelper.showShortToast(R.string.tap_booster_clean_cache_success)
                }
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCacheState() {
        // Measures the cache off the main thread, then applies the result on Dispatchers.Main,
        // where views may be touched.
        coroutineJob = GlobalScope.launch {
            var size = CacheClear.getCacheSize(this@SettingActivity)

            launch(Dispatchers.Main) {
                if (size <= 0L) {
                    findViewCached<ConstraintLayout>(R.id.setting_cache_clear_container)!!.disable()
                    findViewCached<TextView>(R.id.setting_cache_clear_size)!!.text = "0MB"
                } else {
                    findViewCached<ConstraintLayout>(R.id.setting_cache_clear_container)!!.enable()
                    // Any size from 1 byte up to exactly 1048576 bytes shows 1MB, so a small cache
                    // never reads 0MB. For example, 300000 bytes shows 1MB, while 2000000 bytes
                    // goes through FileSizeFormatter.
                    if (size <= 1024 * 1024) {
                        findViewCached<TextView>(R.id.setting_cache_clear_size)!!.text = "1MB"
                    } else {
                        findViewCached<TextView>(R.id.setting_cache_clear_size)!!.text = FileSizeFormatter.formatFileSize(size)
                    }
                }
            }
        }
    }

    private fun refreshLanguageText() {
        // Picks the option whose locale equals the resolved form of the current configuration
        // locale. If none matches, the label becomes an empty string.
        val language = LanguageManager.getLanguageOptions()
            .firstOrNull { it.locale == LanguageManager.getResolvedLocale(configuration.locale) }
            ?.name
            .orEmpty()

        findViewCached<TextView>(R.id.tv_go2_language_setting_current)!!.text = language
    }

    private fun refreshLogoutVisibility() {
        // Called from initViews3 and from both login callbacks, so the button tracks login state
        // while the screen is open.
        if (UserModule.service.isLoggedIn()) {
            findViewCached<TextView>(R.id.tv_log_out)?.visible()
        } else {
            findViewCached<TextView>(R.id.tv_log_out)?.gone()
        }
    }

    private fun unregisterObservers() {
        // Mirrors registerObserver one for one. observeForever and the listener calls are not tied
        // to this activity's lifecycle, so each must be undone here.
        BriroRexState.doubleChannelEnabled.removeObserver(doubleChannelObserver)
        BriroRexState.gameModeActive.removeObserver(autoStartObserver)
        GmsAssistant.appInfoLiveData.removeObserver(gmsObserver)
        GameInstallNotifier.removeObserver(loginStateObserver)
        UserModule.service.removeLoginListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun initViews3() {
        findViewCached<TextView>(R.id.tv_version_info)!!.text = getString(R.string.setting_setting_version, getVersionInfo())
        refreshLanguageText()
        refreshLogoutVisibility()
        refreshCacheState()
        hideLoading()
        registerObserver()
        getProgressBar()
    }

    private fun registerObserver() {
        // Registration happens once per initViews call, and onDestroy undoes it.
        BriroRexState.doubleChannelEnabled.observeForever(doubleChannelObserver)
        BriroRexState.gameModeActive.observeForever(autoStartObserver)
        GmsAssistant.appInfoLiveData.observeForever(gmsObserver)
        GameInstallNotifier.addObserver(loginStateObserver)
        UserModule.service.addLoginListener(this)
    }

    private fun getProgressBar() {
        // Shows both personal recommendation views unless the SystemUtils channel check returns
        // true, in which case both are hidden.
        if (!SystemUtils.isTapTapChannel()) {
            findViewCached<View>(R.id.personal_recommendation)!!.visible()
            findViewCached<ConstraintLayout>(R.id.personal_recommendation_root)!!.visible()
        } else {
            findViewCached<View>(R.id.personal_recommendation)!!.gone()
            findViewCached<ConstraintLayout>(R.id.personal_recommendation_root)!!.gone()
        }
    }

    private fun initHeader() {
       // Exactly one of the GMS button and the installed hint is visible. The other is made
       // invisible, and the button's own context is used for the install check.
       if (isGmsInstalled(findViewCached<GameActionButton>(R.id.tv_gms_tips)!!.context)) {
           findViewCached<GameActionButton>(R.id.tv_gms_tips)!!.makeInvisible()
           findViewCached<TextView>(R.id.tv_gms_installed_hint)!!.visible()
       } else {
           findViewCached<GameActionButton>(R.id.tv_gms_tips)!!.visible()
           findViewCached<TextView>(R.id.tv_gms_installed_hint)!!.makeInvisible()
       }
    }

    companion object {
        fun launch(context: Context) {
            // Resolves an activity from the given context with scanForActivity; if none is found,
            // nothing starts.
            context.scanForActivity()?.startActivityWithPath(Intent(context, SettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_module_activity_setting
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this removal, the shared LiveData objects and the user service would keep
        // referencing this activity after it is destroyed.
        unregisterObservers()
        // Stops the cache coroutine if it is still running.
        coroutineJob?.cancel()
    }

    override fun getTitleText(): String {
        return getString(R.string.setting_title)
    }

    override fun initViews() {
        initViews3()
        // The page view is sent after all views are set up.
        sendPageView()
    }

    override fun getScreenUrl(): String = PagePaths.settingsPath

    override fun onLoginUpdate(dto: LoginInfoDto?) {
        // Any login update, with or without a dto, only refreshes the logout button.
        refreshLogoutVisibility()
    }

    override fun onLogoutComplete() {
        super.onLogoutComplete()
        refreshLogoutVisibility()
    }

    // Looks up views by id once and keeps them for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // The map is created on the first call and reused for the activity's lifetime.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null lookup is stored as null and tried again next time, because a stored null looks
        // the same as a missing entry.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        // The cast is unchecked here. A wrong T for an id fails with ClassCastException where the
        // caller uses the result.
        return view as T?
    }

}
