/*
 * Holds one process-wide map from package name to an entry carrying a Log, created on first
 * setLog. Null or empty package names are ignored on write and read back as null.
 */
package com.zenlelix.rocket.tap.cache

import com.zenlelix.rocket.commonlibrary.bean.log.Log

class AppCacheStore {

    data class AppCache(var log: Log? = null)

    private val entries = hashMapOf<String, AppCache>()

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppCacheStore() }
    }

    fun setLog(pkg: String?, log: Log?) {
        if (pkg == null || pkg.isEmpty()) {
            return
        }
        if (entries[pkg] == null) {
            entries[pkg] = AppCache()
        }
        entries[pkg]?.log = log
    }

    fun getLog(pkg: String?): Log? {
        if (pkg == null || pkg.isEmpty()) {
            return null
        }
        return entries[pkg]?.log
    }
}
