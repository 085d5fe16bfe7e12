package com.zenlelix.rocket.component.tapbox

import j.b.b.a.a.c
import j.b.b.a.a.j_2

class TapBoxActionHandler: j_2 {

    override fun getName(): String = "name.tapBox"

    /**
     * Returns false for every action, including the two handled ones. A null context or an unknown
     * action does nothing.
     */
    override fun a(callContext: j.b.b.a.a.a?): Boolean {
        when (callContext?.d()) {
            "action.tapBox.entry" -> {
                TapBoxHelper.openEntry(callContext.h())
                j.b.b.a.a.a.a(callContext.e(), c.g())
            }
            "action.tapBox.pkg" -> {
                j.b.b.a.a.a.a(callContext.e(), c.b("key.tapBox.pkg", "com.zenlelix.rocket.tapbox"))
            }
        }
        return false
    }
}
