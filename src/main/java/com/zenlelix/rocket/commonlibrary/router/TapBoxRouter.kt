/*
 * Reaches the tapBox component through CC by component and action name. One call opens the
 * component's entry screen; the other asks it synchronously for a package name.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import com.billy.cc.core.component.CC

class TapBoxRouter {
    companion object {
        fun openTapBox(context: Context) {
            CC.obtainBuilder("name.tapBox").setContext(context).setActionName("action.tapBox.entry").build().call()
        }

        /**
         * Returns an empty string when the result carries no string under the package key.
         */
        fun getTapBoxPkg(context: Context): String {
            return CC.obtainBuilder("name.tapBox")
                .setContext(context)
                .setActionName("action.tapBox.pkg")
                .build()
                .call()
                .getDataItem<String?>("key.tapBox.pkg") ?: ""
        }
    }
}
