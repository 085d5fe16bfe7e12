/*
 * Formats a string resource with the given arguments through the application instance, so callers
 * need no Context.
 */
package com.zenlelix.rocket.utils

import com.zenlelix.rocket.base.app.BaseApplication

object AppStrings {
    fun getFormattedString(stringId: Int, vararg args: String): String {
        return BaseApplication.INSTANCE.getString(stringId, *args)
    }
}
