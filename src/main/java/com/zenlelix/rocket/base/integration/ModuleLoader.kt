package com.zenlelix.rocket.base.integration

import android.content.Context
import android.content.pm.PackageManager

/**
 * Finds the app's modules in the manifest: each `<meta-data android:name="<class>"
 * android:value="AppModule"/>` of the application names one.
 */
class ModuleLoader(private val context: Context) {

    fun load(): List<AppModule> {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val metaData = info.metaData ?: return emptyList()
        return metaData.keySet().filter { metaData.get(it) == MODULE_VALUE }.map {
            Class.forName(it).getDeclaredConstructor().newInstance() as AppModule
        }
    }

    private companion object {
        const val MODULE_VALUE = "AppModule"
    }
}
