/*
 * The CC component registered as "name.user", which dispatches action names to user features: OAID
 * lookup, official-message status, feedback and web pages, login checks, the mine fragment, the
 * account service and guest binding. One lazily built AccountService is shared by the login check,
 * the feedback page and getUserDataInterface. Every handled action sends a CCResult through the
 * callId, except the login branch that opens a window. The Boolean return follows CC's rule that
 * true keeps the call open for a result sent later.
 */
package com.zenlelix.rocket.moudle.user

import androidx.appcompat.app.AppCompatActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.AccountService
import com.zenlelix.rocket.commonlibrary.widget.web.WebPageActivity
import com.zenlelix.rocket.module.ticket.TicketService
import com.zenlelix.rocket.module.ticket.TicketUrlConfig
import com.zenlelix.rocket.moudle.user.features.loginwindow.LoginWindowActivity
import com.zenlelix.rocket.moudle.user.features.officialmessage.OfficialMessageActivity
import com.zenlelix.rocket.moudle.user.features.officialmessage.OfficialMessageManager
import com.zenlelix.rocket.moudle.user.fragment.MineFragment
import com.zenlelix.rocket.moudle.user.login.LoginHelper
import com.zenlelix.rocket.user.login.TapTapLoginManager
import com.zenlelix.rocket.user.account.OaidHelper

class UserModule : IComponent {

    companion object {
        /**
         * Built on first access and then reused, so every action and every caller of
         * getUserDataInterface sees the same TapTapLoginManager.
         */
        val service: AccountService by lazy { createUserService() }

        /**
         * Each call makes a new manager, separate from the lazy instance above.
         */
        fun createUserService(): AccountService {
            return TapTapLoginManager()
        }
    }

    override fun getName(): String {
        return "name.user"
    }

    /**
     * A null callContext and an unknown action name both fall through to the unsupported-action
     * error at the end.
     */
    override fun onCall(callContext: CC?): Boolean {
        if (callContext != null) {
            when (callContext.actionName) {
                "action.user.fetch_oaid" -> {
                    CC.sendCCResult(
                        callContext.callId, CCResult.success(
                            "key.user.fetch.oaid",
                            OaidHelper.oaid
                        )
                    )
                    return false
                }
                "action.user.getOfficial_message" -> {
                    OfficialMessageManager.notifyAppStatus()
                    CC.sendCCResult(callContext.callId, CCResult.success())
                    return false
                }
                "action.user.go2feedbackPage" -> {
                    // Login state is read at call time. The URL parameter defaults to
                    // TicketUrlConfig.TICKET_URL when absent.
                    TicketService.instance.openTicketPage(callContext.context, service.isLoggedIn(), callContext.getParamItem<String>(
                        "key.user.keyWebUrl",
                        TicketUrlConfig.TICKET_URL
                    ))
                    CC.sendCCResult(callContext.callId, CCResult.success())
                    return true
                }
                "action.user.go2webPage" -> {
                    val activity = callContext.context
                    val title = callContext.getParamItem<String>("key.user.keyWebTitle", null)
                    // When the parameters are missing, the URL and orientation default to empty
                    // strings, the title to null and clear to false.
                    val contentUrl = callContext.getParamItem<String>("key.user.keyWebUrl", "")
                    val orientation = callContext.getParamItem<String>("key.user.keyWebOrientation", "")
                    val clear = callContext.getParamItem("key.user.clear", false)
                    WebPageActivity.openWebPage(activity, title, contentUrl, orientation, clear = clear)
                    CC.sendCCResult(callContext.callId, CCResult.success())
                    return false
                }
                "action.user.checkLoginState" -> {
                    // Login result: 1 when logged in, 2 when guest mode is allowed instead
                    if (service.isLoggedIn()) {
                        CC.sendCCResult(callContext.callId, CCResult.success("key.user.loginResult", 1))
                    } else if (!callContext.getParamItem("key.user.login_ingore.guest", false) &&
                            service.isLoggingIn() &&
                            BriroRexState.boostEvent.value?.enableGuest == "true") {
                        CC.sendCCResult(callContext.callId, CCResult.success("key.user.loginResult", 2))
                    } else {
                        // The login window receives the callId, which ties the still-open call to
                        // that screen. Defaults are autoLogin false, trigger "byUserHeader", game
                        // id 0L, fromPage 1, and a null TapTap ID when absent.
                        LoginWindowActivity.start(
                            callContext.context,
                            callContext.callId,
                            callContext.getParamItem("key.user.autoLogin", false),
                            callContext.getParamItem("key.user.keyLoginTrigger", "byUserHeader"),
                            callContext.getParamItem("key.user.keyLoginGameId", 0L),
                            callContext.getParamItem("key.user.fromPage", 1),
                            callContext.getParamItem<Long>("key.user.keyLoginTapTapID"))
                    }
                    // True keeps the call open, which the login-window branch relies on because it
                    // sends no result here.
                    return true
                }
                "action.user.getUserFragment" -> {
                    // Each request creates a new MineFragment instance.
                    CC.sendCCResult(callContext.callId, CCResult.success("component.key.fragment", MineFragment.newInstance()))
                    return false
                }
                "action.open_official_page" -> {
                    OfficialMessageActivity.start(callContext.context)
                    CC.sendCCResult(callContext.callId, CCResult.success())
                    return false
                }
                "action.user.getUserDataInterface" -> {
                    // The result key reuses the action name itself.
                    CC.sendCCResult(callContext.callId, CCResult.success("action.user.getUserDataInterface", service))
                    return false
                }
                "action.user.guest_login" -> {
                    // Binding happens only for an AppCompatActivity context. Otherwise nothing is
                    // bound, yet success is still reported.
                    callContext.context.let {
                        if (it is AppCompatActivity) {
                            LoginHelper.bind(it)
                        }
                    }
                    CC.sendCCResult(callContext.callId, CCResult.success())
                    return false
                }
            }
        }
        // callId is null here when callContext was null.
        CC.sendCCResult(callContext?.callId, CCResult.errorUnsupportedActionName())
        return false
    }
}
