/*
 * Builds and applies the app's display locale. wrapContext derives a Context whose configuration
 * carries the stored user locale, or else a locale that LanguageManager resolves from the context,
 * and it records that locale. updateLanguage pushes the recorded or passed locale into a Context,
 * its application Context and the JVM default locale, and it also updates the account session when
 * syncAccount is true. currentLocale is the state the two methods share, so an updateLanguage call
 * with a null locale uses whatever wrapContext or an earlier call stored.
 */
package com.zenlelix.rocket.commonlibrary.base

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import com.taptap.compat.account.base.session.AccountSession
import com.zenlelix.rocket.commonlibrary.activityinfo.getLocalFromContext
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import java.util.Locale

class LocaleManager(private val syncAccount: Boolean = true) : LocaleUpdate {

    private var currentLocale: Locale? = null

    /**
     * Mutates the context's existing Resources in place instead of creating a new context, which
     * is why updateLanguage runs it on both the given context and the application context.
     */
    private fun applyLocale(context: Context, locale: Locale) {
        val resources = context.resources
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, displayMetrics)
    }

    fun wrapContext(context: Context?): Context? {
        if (context != null) {
            val resources = context.resources
            // A fresh Configuration reset to defaults takes only densityDpi from the device, so no
            // other setting of the incoming configuration reaches the wrapped context.
            val configuration = Configuration()
            val displayMetrics = resources.displayMetrics
            configuration.setToDefaults()
            configuration.densityDpi = displayMetrics.densityDpi
            val locale = AppPreferences.instance.userLocale ?: context.getLocalFromContext()?.let { LanguageManager.getResolvedLocale(it) }
            configuration.setLocale(locale)
            currentLocale = locale
            return ContextWrapper(context.createConfigurationContext(configuration))
        }
        currentLocale = null
        return null
    }

    override fun updateLanguage(target: Context, locale: Locale?) {
        if (locale != null) {
            currentLocale = locale
        }

        // Skips all work when both contexts already report the current locale, which avoids
        // repeated resource updates and account calls.
        if ((target.resources.configuration.locale == currentLocale && target.applicationContext.resources.configuration.locale == currentLocale)) {
            return
        }

        currentLocale?.let {
            applyLocale(target, it)
            applyLocale(target.applicationContext, it)
            Locale.setDefault(it)
            if (syncAccount) {
                AccountSession.getInstance().setLanguage(LanguageManager.getTaiwanLanguageTag())
            }
        }
    }
}
