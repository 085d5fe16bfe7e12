package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.login.listener.AccountService
import j.b.b.a.a.a
import j.b.b.a.a.c

interface UserRouter {
    companion object {
        fun openWebPage(
            context: Context,
            url: String,
            title: String? = null,
            orientation: String = "portrait",
            clear: Boolean = false
        ): c {
            // A null title is passed through as-is. Orientation defaults to "portrait" and clear
            // defaults to false.
            return a.c("name.user")
                .a(context)
                .b("action.user.go2webPage")
                .a("key.user.keyWebTitle", title)
                .a("key.user.keyWebUrl", url)
                .a("key.user.keyWebOrientation", orientation)
                .a("key.user.clear", clear)
                .a()
                .b()
        }

        fun openFeedbackPage(
            context: Context,
            url: String? = null
        ): c {
            // Here the URL is added before the action is set, the reverse of the other calls. A
            // null URL is passed through.
            return a.c("name.user")
                .a(context)
                .a("key.user.keyWebUrl", url)
                .b("action.user.go2feedbackPage")
                .a()
                .b()
        }

        /**
         * Nothing is returned, so any outcome reaches the caller only through listener, which may
         * be null. A null tapTapId is passed through unchanged.
         */
        fun checkLoginState(
            context: Context,
            triggerEvent: String = "byUserHeader",
            autoLogin: Boolean = true,
            fromPage: Int = 1,
            gameId: Long = 0L,
            tapTapId: Long? = null,
            ignoreGuest: Boolean = true,
            listener: LoginListener?
        ) {
            a.c("name.user")
                .a(context)
                .b("action.user.checkLoginState")
                .a("key.user.keyLoginGameId", gameId)
                .a("key.user.fromPage", fromPage)
                .a("key.user.autoLogin", autoLogin)
                .a("key.user.keyLoginTrigger", triggerEvent)
                .a("key.user.keyLoginTapTapID", tapTapId)
                .a("key.user.login_ingore.guest", ignoreGuest)
                .a()
                .b(listener)
        }

        fun guestLogin(
            activity: AppCompatActivity
        ): c {
            return a.c("name.user")
                .a(activity)
                .b("action.user.guest_login")
                .a()
                .b()
        }

        /**
         * The result is read under the action name itself, not under a separate "key.*" name as
         * the other calls do.
         */
        fun getUserDataInterface(): AccountService {
            return a.c("name.user")
                .b("action.user.getUserDataInterface")
                .a()
                .b()
                .a("action.user.getUserDataInterface")
        }

        fun openOfficialPage(
            context: Context
        ): c {
            return a.c("name.user")
                .a(context)
                .b("action.open_official_page")
                .a()
                .b()
        }

        fun getOfficialMessage(): c {
            return a.c("name.user")
                .b("action.user.getOfficial_message")
                .a()
                .b()
        }

        /**
         * The "as?" cast yields null both when nothing is returned and when the Fragment is not a
         * CommonBaseFragment.
         */
        fun getUserFragment(context: Context): CommonBaseFragment? {
            return a.c("name.user")
                .a(context)
                .b("action.user.getUserFragment")
                .a()
                .b()
                .a<Fragment>("component.key.fragment") as? CommonBaseFragment
        }

        /**
         * The return type is nullable, so callers must handle a missing value.
         */
        fun getOaid(context: Context): String? {
            return a.c("name.user")
                .a(context)
                .b("action.user.fetch_oaid")
                .a()
                .b()
                .a("key.user.fetch.oaid")
        }
    }
}
