/*
 * Answers component calls for this module. The entry action opens the tap-box entry screen and
 * reports success. The package action reports success with the package name under a fixed key.
 */
package com.zenlelix.rocket.component.tapbox

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class TapBoxActionHandler: IComponent {

    override fun getName(): String = "name.tapBox"

    override fun onCall(callContext: CC?): Boolean {
        when (callContext?.actionName) {
            "action.tapBox.entry" -> {
                TapBoxHelper.openEntry(callContext.context)
                CC.sendCCResult(callContext.callId, CCResult.success())
            }
            "action.tapBox.pkg" -> {
                CC.sendCCResult(callContext.callId, CCResult.success("key.tapBox.pkg", "com.zenlelix.rocket.tapbox"))
            }
        }
        return false
    }
}
