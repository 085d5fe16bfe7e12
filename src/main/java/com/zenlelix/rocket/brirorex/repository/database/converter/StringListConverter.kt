package com.zenlelix.rocket.brirorex.repository.database.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

/**
 * Stores a string list as a JSON array; text that does not parse reads back as an empty list.
 */
class StringListConverter {
    @TypeConverter
    fun toJson(list: List<String>?): String = GsonUtils.toJson(list ?: emptyList<String>())

    @TypeConverter
    fun fromJson(json: String?): List<String> = try {
        GsonUtils.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
