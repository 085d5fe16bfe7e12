package com.zenlelix.rocket.moudle.user

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.billy.cc.core.component.CCResult
import com.taptap.compat.account.ui.source.local.CompatAccountCore
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener as AccountListener
import com.zenlelix.rocket.commonlibrary.router.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.widget.web.WebPageActivity
import com.zenlelix.rocket.module.ticket.ui.TicketWebPageActivity
import com.zenlelix.rocket.moudle.boost.features.share.ShareActivity
import com.zenlelix.rocket.moudle.user.features.dualchannelintro.DualChannelIntroActivity
import com.zenlelix.rocket.moudle.user.features.loginwindow.LoginWindowActivity
import com.zenlelix.rocket.moudle.user.login.LoginHelper
import com.zenlelix.rocket.moudle.user.features.officialmessage.OfficialMessageActivity
import com.zenlelix.rocket.moudle.user.frozen.FrozenActivateDialog
import com.zenlelix.rocket.moudle.user.features.setting.SettingActivity
import com.zenlelix.rocket.moudle.user.features.languagesettings.LanguageSettingsActivity
import com.zenlelix.rocket.moudle.user.sdk.TapSdkActivity
import com.zenlelix.rocket.moudle.user.sdk.TapSdkDelegateActivity
import com.zenlelix.rocket.testing.AppStart
import com.zenlelix.rocket.user.login.TapTapLoginManager
import localserver.LocalServer
import localserver.UserEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale

/** The Mine tab's, settings' and sign-in jobs, as a new user meets them. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }

        private fun views(v: View): List<View> =
            if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

        /** Runs the main looper until [done], up to 10 s. */
        fun await(done: () -> Boolean) {
            repeat(200) {
                AppStart.idle()
                if (done()) return
                Thread.sleep(50)
            }
            throw AssertionError("timed out")
        }

        /** Signs in on the account SDK's page: the mail, "Get code", the code the account service sent. */
        fun signInOnPage(page: Activity, mail: String) {
            views(page.window.decorView).filterIsInstance<Button>().first { it.text == "Mail" }.performClick()
            val all = views(page.window.decorView)
            all.filterIsInstance<EditText>().first().setText(mail)
            all.filterIsInstance<Button>().first { it.text == "Get code" }.performClick()
            await { UserEndpoints.sentCodes[mail] != null }
            all.filterIsInstance<EditText>().last().setText(UserEndpoints.sentCodes[mail])
            await { page.isFinishing }
        }

        /** Signs in from the Mine tab's avatar: the sign-in window opens the account page at once. */
        fun signInFromMine(main: Activity, mine: View, mail: String) {
            tap(mine.findViewById(R.id.iv_user_avatar))
            val window = AppStart.next(main) as LoginWindowActivity
            signInOnPage(AppStart.next(window)!!, mail)
            await { UserModule.service.isLoggedIn() }
        }

        /** Taps [v] past the app's 500 ms double-tap guard. */
        fun tap(v: View) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            v.performClick()
            AppStart.idle()
        }

        /** A caller of a "sign in first" check that writes down what it hears. */
        fun heardBy(heard: MutableList<String>) = object : LoginListener {
            override fun onLoginSuccess() { heard += "signed in" }
            override fun onLoginCancel() { heard += "closed" }
            override fun onLoginBindRequired() { heard += "guest" }
            override fun onLoginError() { heard += "failed" }
        }

        /** A new user on the main screen's Mine tab (tab 2), signed out. */
        fun mineTab(): Pair<FragmentActivity, View> {
            if (UserModule.service.isLoggedIn()) UserModule.service.logout()
            val main = AppStart.toMainScreen() as FragmentActivity
            tap(main.findViewById(com.zenlelix.rocket.gp.R.id.frame_container_mine))
            return main to main.supportFragmentManager.findFragmentByTag("2")!!.requireView()
        }
    }

    /**
     * Screens of earlier tests stay alive in this JVM with their login listeners on the shared account service;
     * drop those listeners and sign out, so that each test starts as a new user and leaves none behind.
     */
    @Before
    @After
    fun signedOutWithNoScreensListening() {
        val field = TapTapLoginManager::class.java.getDeclaredField("loginListeners").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(UserModule.service) as MutableList<AccountListener>).removeAll { it is Activity || it is Fragment || it.javaClass.enclosingClass == LoginHelper::class.java }
        guestScreen?.let { BriroRexState.boostEvent.removeObservers(it) }
        UserModule.service.logout()
        AppStart.idle()
        if (UserModule.service.isLoggingIn()) TapTapLoginManager::class.java.getDeclaredMethod("saveLoginInfo", LoginInfoDto::class.java).apply { isAccessible = true }.invoke(UserModule.service, null)
        AppPreferences.instance.userLocale = null
        Locale.setDefault(startLocale)
        ClickThrottle.isFastClickWithin(0) // the last click that the app took is now, whatever an earlier test's clock said
    }

    private val startLocale = Locale.getDefault()

    /** The screen whose guest login follows the remote config (LoginHelper), till the test ends. */
    private var guestScreen: LifecycleOwner? = null

    /** The remote config allows guests: the guest login from the main screen saves a guest login and says the days left; a "sign in first" check that takes guests then hears 2. */
    @Test
    fun guestLogin() {
        AppStart.configFetchedAgainIfLost()
        val main = AppStart.toMainScreen() as AppCompatActivity
        await { BriroRexState.boostEvent.value?.enableGuest == "true" }
        guestScreen = main
        // A device's id (Robolectric's device has none; the guest login sends it).
        Settings.Secure.putString(main.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        UserRouter.guestLogin(main)
        await { UserModule.service.isLoggingIn() }
        assertFalse(UserModule.service.isLoggedIn())
        await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.account_guest_login_toast, "7") }
        val heard = mutableListOf<String>()
        UserRouter.checkLoginState(main, ignoreGuest = false, listener = heardBy(heard))
        await { heard.isNotEmpty() }
        assertEquals(listOf("guest"), heard)
    }

    /** Settings, opened from a new user's Mine tab. */
    private fun settingsFromMineTab(): Activity = mineTab().let { (main, mine) ->
        tap(mine.findViewById(R.id.tv_setting_container))
        AppStart.next(main)!!
    }

    /** Settings' dual-channel intro icon opens the intro page, its note's asterisk in red. */
    @Test
    fun dualChannelIntro() {
        val settings = settingsFromMineTab()
        tap(settings.findViewById(R.id.tv_double_channel_intro))
        val intro = AppStart.next(settings) as DualChannelIntroActivity
        val note = intro.findViewById<TextView>(R.id.dualchannel_explanation_tips).text as Spanned
        assertEquals(0, note.getSpanStart(note.getSpans(0, note.length, ForegroundColorSpan::class.java).single()))
    }

    /** Picks [language] on settings' language page: the app starts again from its launcher; its main screen. */
    private fun pickLanguage(settings: Activity, language: String): Activity {
        tap(settings.findViewById(R.id.tv_go2_language_setting_container))
        val page = AppStart.next(settings) as LanguageSettingsActivity
        val list = page.findViewById<RecyclerView>(R.id.rv_list).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name_item_language_list).text == language }.performClick()
        AppStart.idle()
        val relaunch = shadowOf(page).nextStartedActivity
        assertEquals(AppStart.app.packageManager.getLaunchIntentForPackage(AppStart.app.packageName)!!.component, relaunch.component)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        return AppStart.next(AppStart.start(relaunch))!!
    }

    private fun texts(screen: Activity) = views(screen.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /** Settings' language page: picking another language starts the app again in that language, which its tabs and settings read in; English brings English back. */
    @Test
    fun languageRelaunch() {
        val main = pickLanguage(settingsFromMineTab(), "繁體中文")
        assertEquals(Locale.TRADITIONAL_CHINESE, AppStart.app.resources.configuration.locale)
        assertTrue(texts(main).containsAll(listOf("遊戲", "探索", "我的")))
        tap(main.findViewById(com.zenlelix.rocket.gp.R.id.frame_container_mine))
        tap((main as FragmentActivity).supportFragmentManager.findFragmentByTag("2")!!.requireView().findViewById(R.id.tv_setting_container))
        val settings = AppStart.next(main)!!
        assertTrue(texts(settings).containsAll(listOf("語言", "清除快取", "關於")))
        assertTrue(texts(pickLanguage(settings, "English")).containsAll(listOf("Games", "Discover", "Me")))
    }

    /** The Mine tab: signed out it offers sign-in; the avatar signs in; then the name shows, a tap shows the ID; this (io) build shows no weekly report. */
    @Test
    fun mineTabSignIn() {
        val (main, mine) = mineTab()
        val name = mine.findViewById<TextView>(R.id.iv_login_tips)
        assertEquals("Sign in", name.text.toString())
        signInFromMine(main, mine, "player@example.com")
        await { name.text == "Rocket Player" }
        tap(name)
        assertEquals("ID.10001", name.text.toString())
        tap(name)
        assertEquals("Rocket Player", name.text.toString())
        assertFalse(mine.findViewById<View>(R.id.tv_mine_weekly_container).isShown)
    }

    /** The sign-in page's phone tab: an empty number shows the page's error and is sent no code; a valid one signs in with the code it is sent. */
    @Test
    fun phoneSignIn() {
        val (main, mine) = mineTab()
        tap(mine.findViewById(R.id.iv_user_avatar))
        val page = AppStart.next(AppStart.next(main)!!)!!
        val all = views(page.window.decorView)
        all.filterIsInstance<Button>().first { it.text == "Phone" }.performClick() // this (io) build opens on the mail tab
        val getCode = all.filterIsInstance<Button>().first { it.text == "Get code" }
        getCode.performClick()
        AppStart.idle()
        assertTrue(all.filterIsInstance<TextView>().any { it.text == "Enter a valid phone number" })
        all.filterIsInstance<EditText>().first().setText("5550100")
        getCode.performClick()
        val code = CompatAccountCore.countryCodeObserver.code
        await { UserEndpoints.sentCodes["${code}5550100"] != null }
        assertNull(UserEndpoints.sentCodes[code])
        all.filterIsInstance<EditText>().last().setText(UserEndpoints.sentCodes["${code}5550100"])
        await { UserModule.service.isLoggedIn() }
    }

    /** Settings from the Mine tab: the auto-start switch flips; clear cache measures the image cache and clears it; signing out closes the page and the tab offers sign-in again. */
    @Test
    fun settings() {
        val (main, mine) = mineTab()
        signInFromMine(main, mine, "settings@example.com")
        // Where the app's Glide set-up keeps its disk cache (GlideConfiguration).
        val images = File(main.cacheDir, main.cacheDir.path + File.separator + ".image").apply { mkdirs() }
        File(images, "cached.0").writeBytes(ByteArray(300 * 1024))
        tap(mine.findViewById(R.id.tv_setting_container))
        val page = AppStart.next(main) as SettingActivity
        val before = BriroRexState.gameModeActive.value != false
        tap(page.findViewById(R.id.switch_auto_start_game))
        assertEquals(!before, BriroRexState.gameModeActive.value)
        val cache = page.findViewById<TextView>(R.id.setting_cache_clear_size)
        await { cache.text == "1MB" }
        tap(page.findViewById(R.id.setting_cache_clear_container))
        tap((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("0MB", cache.text.toString())
        tap(page.findViewById(R.id.tv_log_out))
        tap((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertFalse(UserModule.service.isLoggedIn())
        assertTrue(page.isFinishing)
        await { mine.findViewById<TextView>(R.id.iv_login_tips).text == "Sign in" }
    }

    /** About from settings: the version shows; the terms link opens its page; on this release build (not a test device) seven taps on the logo open no debug page. */
    @Test
    fun about() {
        val settings = settingsFromMineTab()
        tap(settings.findViewById(R.id.frame_go2_app_intro))
        val about = AppStart.next(settings)!!
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        assertTrue(about.findViewById<TextView>(R.id.version).text.startsWith("V $version"))
        tap(about.findViewById(R.id.user_text))
        assertEquals(UrlConfig.termsUrl, shadowOf(about).nextStartedActivity.getBundleExtra("data")!!.getString("url"))
        repeat(7) { about.findViewById<View>(R.id.aboutIcon).performClick() }
        assertNull(shadowOf(about).nextStartedActivity)
    }

    /** A deactivated account: the dialog shows after sign-in; restore posts the revoke and keeps the user in. */
    @Test
    fun frozenAccountRestore() {
        val (main, mine) = mineTab()
        signInFromMine(main, mine, "frozen@example.com")
        await { FrozenActivateDialog.isShowing() }
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.confirm))
        await { !dialog.isShowing }
        assertTrue(UserModule.service.isLoggedIn())
        assertFalse(FrozenActivateDialog.isShowing())
    }

    /** A deactivated account: cancel on the dialog signs the user out. */
    @Test
    fun frozenAccountCancel() {
        val (main, mine) = mineTab()
        signInFromMine(main, mine, "resting@example.com")
        await { FrozenActivateDialog.isShowing() }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel))
        await { !UserModule.service.isLoggedIn() }
        assertFalse(FrozenActivateDialog.isShowing())
    }

    /** Feedback: the page gets the account cookies; the page's REPORT uploads the session's booster log to its ticket. */
    @Test
    fun feedback() {
        val (main, mine) = mineTab()
        signInFromMine(main, mine, "player@example.com")
        tap(mine.findViewById(R.id.tv_feedback_parent))
        val web = (AppStart.next(main) as TicketWebPageActivity).findWebView()!!
        val url = shadowOf(web).lastLoadedUrl
        await { CookieManager.getInstance().getCookie(url)?.contains("token=") == true }
        assertTrue(CookieManager.getInstance().getCookie(url).contains("Authorization="))
        val bridge = shadowOf(web).getJavascriptInterface("urlResource") as WebPageActivity.JsBridge
        // The page's login call is answered even when the ticket list fails.
        UserEndpoints.ticketsStatus = 500
        bridge.BriroRexAPI("login", """{"callback":"cb"}""")
        await { shadowOf(web).lastLoadedUrl == "javascript:cb('')" }
        UserEndpoints.ticketsStatus = 200
        RocketLog.refreshRocketId(101) // a boost session's lines, as the engine logs them
        RocketLog.addLog("boost 101")
        await { BriroRexDatabase.logDao.all().any { it.gameId == "101" && it.logs.size == 2 } }
        // The page's script gets a signature for its own host alone.
        assertNotNull(bridge.BriroRexAPI("getAuthorization", """{"url":"$url","callback":"cb"}"""))
        assertNull(bridge.BriroRexAPI("getAuthorization", """{"url":"https://www.example.org/x","callback":"cb"}"""))
        bridge.BriroRexAPI("report", """{"type":"booster_log","objectId":"t1"}""")
        await { UserEndpoints.ticketFiles["t1"] != null }
        assertTrue(String(UserEndpoints.file(UserEndpoints.ticketFiles["t1"]!!.single())!!).contains("boost 101"))
    }

    /** The official-messages deep link: the app opened with it reaches the main screen, which opens the list. */
    @Test
    fun officialMessagesDeepLink() {
        val app = AppStart.app
        val link = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setData(Uri.parse("tapboosterintl://booster/officialList"))
        val launch = AppStart.start(link)
        AppStart.answerPrivacy(true)
        val main = AppStart.next(launch)!!
        assertEquals(OfficialMessageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Another app asks for a sign-in: the privacy dialog, then the mail tab; the token goes back in the response extra. */
    @Test
    fun signInForAnotherApp() {
        val request = Intent(AppStart.app, TapSdkDelegateActivity::class.java).putExtra("com.taptap.sdk.request.state", "state-7")
        val delegate = Robolectric.buildActivity(TapSdkDelegateActivity::class.java, request).setup().get()
        AppStart.answerPrivacy(true)
        val next = shadowOf(delegate).nextStartedActivity
        assertEquals(TapSdkActivity::class.java.name, next.component!!.className)
        val page = Robolectric.buildActivity(TapSdkActivity::class.java, next).setup().get()
        signInOnPage(page, "sdk@example.com")
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val response = shadowOf(page).resultIntent.getBundleExtra("com.taptap.sdk.response")!!
        assertEquals("state-7", response.getString("com.taptap.sdk.response.state"))
        assertNotNull(response.getString("com.taptap.sdk.response.token.access_token"))
        assertFalse(response.getBoolean("com.taptap.sdk.response.cancel"))
    }

    /** A "sign in first" check: closing the window tells the caller 0 (closed). */
    @Test
    fun signInWindowClosed() {
        if (UserModule.service.isLoggedIn()) UserModule.service.logout()
        val main = AppStart.toMainScreen()
        val heard = mutableListOf<String>()
        UserRouter.checkLoginState(main, autoLogin = false, listener = heardBy(heard))
        await { shadowOf(main).peekNextStartedActivity() != null }
        val window = AppStart.next(main) as LoginWindowActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        tap(window.findViewById(R.id.login_window_cancel_btn))
        await { heard.isNotEmpty() }
        assertEquals(listOf("closed"), heard)
    }

    /** A "sign in first" check whose sign-in the app's login API refuses (a banned account): the caller hears -1 (failed), the Mine tab says so, and no one is signed in. */
    @Test
    fun signInWindowFailure() {
        val (main, _) = mineTab()
        val heard = mutableListOf<String>()
        UserRouter.checkLoginState(main, listener = heardBy(heard))
        await { shadowOf(main).peekNextStartedActivity() != null }
        val window = AppStart.next(main) as LoginWindowActivity
        signInOnPage(AppStart.next(window)!!, "banned@example.com")
        await { heard.isNotEmpty() }
        assertEquals(listOf("failed"), heard)
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast())
        assertFalse(UserModule.service.isLoggedIn())
    }

    /** The Mine tab's feedback, official-message and share entries open their pages. */
    @Test
    fun feedbackOfficialMessagesAndShare() {
        val (main, mine) = mineTab()
        tap(mine.findViewById(R.id.tv_feedback_parent))
        assertEquals(TicketWebPageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(mine.findViewById(R.id.tv_official_message_parent))
        assertEquals(OfficialMessageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(mine.findViewById(R.id.iv_share))
        await { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ShareActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** The codes as UserModule and the sign-in window send them: 1 signed in, 0 closed, -1 failed, 2 guest allowed. */
    @Test
    fun loginResultCodes() {
        val heard = mutableListOf<String>()
        val listener = heardBy(heard)
        listOf(1, 0, -1, 2).forEach { listener.onResult(null, CCResult.success("key.user.loginResult", it)) }
        assertEquals(listOf("signed in", "closed", "failed", "guest"), heard)
    }

    /** A Hong Kong device gets Traditional Chinese checked; picking English closes the page and switches the app to it. */
    @Test
    @Config(qualifiers = "zh-rHK")
    fun languageChoice() {
        val page = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rv_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        fun row(name: String) = rows.first { it.findViewById<TextView>(R.id.tv_name_item_language_list).text == name }
        assertEquals(View.VISIBLE, row("繁體中文").findViewById<View>(R.id.iv_select_state_item_language_list).visibility)
        row("English").performClick()
        AppStart.idle()
        assertTrue(page.isFinishing)
        assertEquals(Locale.US, AppPreferences.instance.userLocale)
        assertEquals(Locale.US, AppStart.app.resources.configuration.locale)
    }
}
