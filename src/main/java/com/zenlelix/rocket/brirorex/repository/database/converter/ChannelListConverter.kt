/*
 * Room type converters that write a package channel list as Gson JSON text and rebuild it on read.
 */
package com.zenlelix.rocket.brirorex.repository.database.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.brirorex.repository.database.bean.PackageChannelBean

/**
 * Stores a game's package channels as a JSON array; a null column stays null.
 */
class ChannelListConverter {
    @TypeConverter
    fun toJson(list: List<PackageChannelBean>?): String? = list?.let { GsonUtils.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): List<PackageChannelBean>? = json?.let {
        try {
            // The anonymous TypeToken keeps the element type, so Gson builds PackageChannelBean
            // objects.
            GsonUtils.fromJson<List<PackageChannelBean>>(it, object : TypeToken<List<PackageChannelBean>>() {}.type)
        } catch (e: Exception) {
            // Malformed JSON yields null, not an empty list.
            null
        }
    }
}
