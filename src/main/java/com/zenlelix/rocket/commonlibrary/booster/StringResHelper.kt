/*
 * Resolves a string resource through the application context, filling its format placeholders with
 * the given string arguments.
 */
package com.zenlelix.rocket.commonlibrary.booster

import androidx.annotation.StringRes
import com.zenlelix.rocket.base.app.BaseApplication

object StringResHelper {

    fun getFormattedString(@StringRes stringId: Int, vararg args: String): String {
        return BaseApplication.instance.getString(stringId, *args)
    }
}
