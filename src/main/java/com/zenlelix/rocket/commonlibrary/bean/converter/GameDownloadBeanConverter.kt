/*
 * Lets Room store a GameDownloadBean as a JSON string column; reads never return null, since a
 * null, unparsable or failing input yields a fresh default GameDownloadBean.
 */
package com.zenlelix.rocket.commonlibrary.bean.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.commonlibrary.bean.game.GameDownloadBean

class GameDownloadBeanConverter {
    @TypeConverter
    fun toJson(bean: GameDownloadBean?): String = try {
        GsonUtils.toJson(bean) ?: ""
    } catch (e: Exception) {
        ""
    }

    @TypeConverter
    fun fromJson(string: String?): GameDownloadBean = try {
        GsonUtils.fromJson(string, GameDownloadBean::class.java) ?: GameDownloadBean()
    } catch (e: Exception) {
        GameDownloadBean()
    }
}
