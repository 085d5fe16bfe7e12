/*
 * Contract for pushing a given locale, or one already held, into a Context.
 */
package com.zenlelix.rocket.commonlibrary.base

import android.content.Context
import java.util.Locale

interface LocaleUpdate {
    fun updateLanguage(context: Context, locale: Locale? = null)
}
