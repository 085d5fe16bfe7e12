/*
 * Lazily builds and caches two Gson instances that read and write only @Expose-annotated fields
 * and write maps with complex keys as arrays of key-value pairs; they differ only in the AppInfo
 * adapter.
 */
package com.zenlelix.rocket.commonlibrary.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo

object GsonProvider {
    @Volatile
    private var gson: Gson? = null

    private var plainGson: Gson? = null

    @JvmStatic
    fun getGson(): Gson {
        if (gson == null) {
            // A type-hierarchy adapter also covers subclasses, so any AppInfo subtype is read
            // through AppInfoDeserializer.
            gson = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .enableComplexMapKeySerialization()
                    .registerTypeHierarchyAdapter(AppInfo::class.java, AppInfo.AppInfoDeserializer())
                    .create()
        }
        return gson!!
    }

    @JvmStatic
    fun getPlainGson(): Gson {
        if (plainGson == null) {
            plainGson = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .enableComplexMapKeySerialization()
                    .create()
        }
        return plainGson!!
    }
}
