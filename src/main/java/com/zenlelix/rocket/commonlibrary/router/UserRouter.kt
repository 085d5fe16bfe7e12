/*
 * Wraps calls to the user component over CC. Each function builds a request to the name.user
 * component with one action name and its parameters, then runs it. Every function except
 * checkLoginState calls synchronously and either returns the CCResult or pulls one data item from
 * it. checkLoginState instead runs asynchronously and hands its result to the listener on the main
 * thread. The string keys used here have to match the ones the user component reads.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.login.listener.AccountService
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult

interface UserRouter {
    companion object {
        fun openWebPage(
            context: Context,
            url: String,
            title: String? = null,
            orientation: String = "portrait",
            clear: Boolean = false
        ): CCResult {
            // Every parameter is sent even when it is null or left at its default: no title,
            // portrait orientation and clear set to false, unless the caller gives other values.
            return CC.obtainBuilder("name.user")
                .setContext(context)
                .setActionName("action.user.go2webPage")
                .addParam("key.user.keyWebTitle", title)
                .addParam("key.user.keyWebUrl", url)
                .addParam("key.user.keyWebOrientation", orientation)
                .addParam("key.user.clear", clear)
                .build()
                .call()
        }

        fun openFeedbackPage(
            context: Context,
            url: String? = null
        ): CCResult {
            // A null url is still added under the web URL key.
            return CC.obtainBuilder("name.user")
                .setContext(context)
                .addParam("key.user.keyWebUrl", url)
                .setActionName("action.user.go2feedbackPage")
                .build()
                .call()
        }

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
            // Returns nothing, so the result reaches the caller only through the listener, which
            // may be null. The ignore-guest key is spelled login_ingore.guest and is used exactly
            // as written.
            CC.obtainBuilder("name.user")
                .setContext(context)
                .setActionName("action.user.checkLoginState")
                .addParam("key.user.keyLoginGameId", gameId)
                .addParam("key.user.fromPage", fromPage)
                .addParam("key.user.autoLogin", autoLogin)
                .addParam("key.user.keyLoginTrigger", triggerEvent)
                .addParam("key.user.keyLoginTapTapID", tapTapId)
                .addParam("key.user.login_ingore.guest", ignoreGuest)
                .build()
                .callAsyncCallbackOnMainThread(listener)
        }

        fun guestLogin(
            activity: AppCompatActivity
        ): CCResult {
            return CC.obtainBuilder("name.user")
                .setContext(activity)
                .setActionName("action.user.guest_login")
                .build()
                .call()
        }

        /**
         * Sets no context and reads the service from a data item whose key equals the action name.
         */
        fun getUserDataInterface(): AccountService {
            return CC.obtainBuilder("name.user")
                .setActionName("action.user.getUserDataInterface")
                .build()
                .call()
                .getDataItem<AccountService>("action.user.getUserDataInterface")
        }

        fun openOfficialPage(
            context: Context
        ): CCResult {
            return CC.obtainBuilder("name.user")
                .setContext(context)
                .setActionName("action.open_official_page")
                .build()
                .call()
        }

        /**
         * Sends no context and no parameters; the caller reads the CCResult itself.
         */
        fun getOfficialMessage(): CCResult {
            return CC.obtainBuilder("name.user")
                .setActionName("action.user.getOfficial_message")
                .build()
                .call()
        }

        /**
         * The safe cast yields null when the returned fragment is missing or is not a
         * CommonBaseFragment.
         */
        fun getUserFragment(context: Context): CommonBaseFragment? {
            return CC.obtainBuilder("name.user")
                .setContext(context)
                .setActionName("action.user.getUserFragment")
                .build()
                .call()
                .getDataItem<Fragment>("component.key.fragment") as? CommonBaseFragment
        }

        /**
         * Returns whatever string the component stored under the oaid key, typed as nullable.
         */
        fun getOaid(context: Context): String? {
            return CC.obtainBuilder("name.user")
                .setContext(context)
                .setActionName("action.user.fetch_oaid")
                .build()
                .call()
                .getDataItem<String>("key.user.fetch.oaid")
        }
    }
}
