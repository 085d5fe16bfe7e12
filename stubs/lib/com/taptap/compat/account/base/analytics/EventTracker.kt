// Stand-in for the TapTap account SDK's analytics (a sign-in service, not rebuilt here): it hands
// its page views and events to the app through the ActionHandler that the app sets.
package com.taptap.compat.account.base.analytics

import com.taptap.compat.account.base.action.AccountAction
import com.taptap.compat.account.base.action.EventType
import com.taptap.compat.account.base.session.AccountSession

object EventTracker {
    private fun send(action: AccountAction) {
        AccountSession.getInstance().getAccountInfo()?.actionHandler?.handle(action)
    }

    fun trackEvent(name: String, params: Map<String, String>?) = send(AccountAction.Event(name, params, EventType.Tap))

    fun trackPageCreate(page: String) = send(AccountAction.PageView(page, true))

    fun trackPageShow(page: String) = send(AccountAction.PageView(page, false))
}
