/*
 * Lets Room store a list of strings as one JSON array column and read it back; a failed write
 * stores "[]" and a failed or non-list read gives an empty list.
 */
package com.zenlelix.rocket.commonlibrary.bean.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

class StringListConverter2 {
    @TypeConverter
    fun toJson(list: List<String>): String = try {
        GsonUtils.toJson(list) ?: "[]"
    } catch (e: Exception) {
        "[]"
    }

    @TypeConverter
    @Suppress("UNCHECKED_CAST")
    fun fromJson(string: String): List<String> = try {
        GsonUtils.fromJson<Any>(string, StringListTypeToken().type) as? List<String> ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    private class StringListTypeToken : TypeToken<List<String>>()
}
