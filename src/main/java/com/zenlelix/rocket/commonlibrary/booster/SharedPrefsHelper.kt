/*
 * Reads a string stored under the key from the private preferences file of the same name, or
 * returns null.
 */
package com.zenlelix.rocket.commonlibrary.booster

import android.content.Context

object SharedPrefsHelper {

    fun getPrefsString(context: Context, key: String): String? {
        val prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        return prefs.getString(key, null)
    }

}
