// Stand-in for MMKV (com.tencent.mmkv): the served AAR needs its native library, which Robolectric
// can't load. Each store is a SharedPreferences file of the app; writes go through at once, as
// MMKV's do.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) :
    SharedPreferences by prefs, SharedPreferences.Editor {

    private fun write(block: SharedPreferences.Editor.() -> Unit): MMKV {
        prefs.edit().apply(block).apply()
        return this
    }

    override fun edit(): SharedPreferences.Editor = this
    override fun putString(key: String?, value: String?) = write { putString(key, value) }
    override fun putStringSet(key: String?, values: MutableSet<String>?) = write { putStringSet(key, values) }
    override fun putInt(key: String?, value: Int) = write { putInt(key, value) }
    override fun putLong(key: String?, value: Long) = write { putLong(key, value) }
    override fun putFloat(key: String?, value: Float) = write { putFloat(key, value) }
    override fun putBoolean(key: String?, value: Boolean) = write { putBoolean(key, value) }
    override fun remove(key: String?) = write { remove(key) }
    override fun clear() = write { clear() }
    override fun commit() = true
    override fun apply() {}

    /**
     * This stub always returns true, while MMKV returns whether the write succeeded.
     */
    fun encode(key: String, value: Long): Boolean {
        putLong(key, value)
        return true
    }

    fun decodeLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun removeValueForKey(key: String) {
        remove(key)
    }

    companion object {
        /**
         * Calling defaultMMKV or mmkvWithID before initialize throws
         * UninitializedPropertyAccessException here, where MMKV throws IllegalStateException.
         */
        private lateinit var context: Context

        /** Returns the folder where the stores live. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return this.context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV =
            MMKV(context.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
    }
}
