// Stand-in for the TapTap account SDK's requests to its host app (a sign-in service, not rebuilt
// here): the SDK asks the app to open a page, count a page view or event, or hand it a device value,
// through the ActionHandler that the app sets in AccountConfig.
package com.taptap.compat.account.base.action

import com.taptap.compat.account.base.device.IdentifierType

sealed class AccountAction {
    class OpenPage(val url: String?, val params: Map<String, String>?) : AccountAction()
    class PageView(val path: String, val silent: Boolean) : AccountAction()
    class Event(val name: String, val params: Map<String, String>?, val type: EventType) : AccountAction()
    class Identifier(val type: IdentifierType, val args: List<Any?>?) : AccountAction()
}

enum class EventType { Third, Tap }

class ActionResult(val value: Any?)

fun interface ActionHandler {
    fun handle(action: AccountAction): ActionResult
}
