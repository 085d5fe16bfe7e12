/*
 * Holds process-wide logging settings that init fills in. It also resolves the app version lazily
 * from the package manager and supplies a property provider that falls back to one returning null
 * for every name.
 */
package com.brirorex.analytics.log.config

import android.content.Context
import android.text.TextUtils

object LogConfig {
    var endpoint: String? = null
        private set
    var accessKeyId: String? = null
        private set
    var accessKeySecret: String? = null
        private set
    var context: Context? = null
        private set
    var appVersion: String? = null
        private set
        get() {
            // The version name is looked up whenever the stored value is null or empty. If context
            // is unset or the lookup throws, the error is printed and the empty value is returned,
            // so the next read tries again.
            if (TextUtils.isEmpty(field)) {
                try {
                    field = context!!.packageManager.getPackageInfo(context!!.packageName, 0).versionName
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            return field
        }
    var propertyProvider: PropertyProvider? = null
        get() = field ?: EmptyPropertyProvider()

    fun init(context: Context?, endpoint : String?, accessKeyId : String?, accessKeySecret : String?) {
        LogConfig.endpoint = endpoint
        LogConfig.accessKeyId = accessKeyId
        LogConfig.accessKeySecret = accessKeySecret
        LogConfig.context = context
    }

    interface PropertyProvider {
        fun getProperty(propertyName: String): String?
    }

    class EmptyPropertyProvider : PropertyProvider {
        override fun getProperty(propertyName: String): String? {
            return null
        }
    }
}
