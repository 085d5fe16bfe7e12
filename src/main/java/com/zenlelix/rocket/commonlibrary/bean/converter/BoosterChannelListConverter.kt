/*
 * Lets Room store a BoosterGameChannel list as one JSON string column and read it back, falling
 * back to an empty list whenever serializing or parsing fails.
 */
package com.zenlelix.rocket.commonlibrary.bean.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameChannel

class BoosterChannelListConverter {
    @TypeConverter
    fun toJson(channelList: List<BoosterGameChannel>): String = try {
        GsonUtils.toJson(channelList) ?: "[]"
    } catch (e: Exception) {
        "[]"
    }

    @TypeConverter
    @Suppress("UNCHECKED_CAST")
    fun fromJson(json: String): List<BoosterGameChannel> = try {
        GsonUtils.fromJson<Any>(json, BoosterChannelListTypeToken().type) as? List<BoosterGameChannel> ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Subclassing keeps the full generic list type available at runtime for Gson.
     */
    private class BoosterChannelListTypeToken : TypeToken<List<BoosterGameChannel>>()
}
