package com.zenlelix.rocket.brirorex.repository.database.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogBean

/**
 * Stores a session's log entries as a JSON array, the form RocketLog.getOnlineLog reads back from
 * the provider's cursor.
 */
class RocketLogBeanListConverter {
    @TypeConverter
    fun toJson(list: List<RocketLogBean>?): String = GsonUtils.toJson(list ?: emptyList<RocketLogBean>())

    @TypeConverter
    fun fromJson(json: String?): List<RocketLogBean> = try {
        GsonUtils.fromJson<List<RocketLogBean>>(json, object : TypeToken<List<RocketLogBean>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
