package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import j.b.b.a.a.a

class TapBoxRouter {
    companion object {
        /**
         * The chain finishes with no value read back, so this call gives no result or confirmation
         * to the caller.
         */
        fun openTapBox(context: Context) {
            a.c("name.tapBox").a(context).b("action.tapBox.entry").a().b()
        }

        /**
         * The result is read under "key.tapBox.pkg", which differs from the action name.
         */
        fun getTapBoxPkg(context: Context): String {
            return a.c("name.tapBox")
                .a(context)
                .b("action.tapBox.pkg")
                .a()
                .b()
                .a<String>("key.tapBox.pkg")
        }
    }
}
