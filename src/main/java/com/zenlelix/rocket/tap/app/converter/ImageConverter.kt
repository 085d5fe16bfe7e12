/*
 * Lets Room store Image fields as JSON text: a failed serialisation is stored as an empty string,
 * and a failed parse is read back as a default Image instead of throwing.
 */
package com.zenlelix.rocket.tap.app.converter

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.commonlibrary.bean.Image

class ImageConverter {
    @TypeConverter
    fun imageToString(image: Image?): String {
        return try {
            GsonUtils.toJson(image)
        } catch (e: Exception) {
            ""
        }
    }

    @TypeConverter
    fun stringToImage(imageString: String?): Image {
        return try {
            GsonUtils.fromJson(imageString, Image::class.java)
        } catch (e: Exception) {
            Image()
        }
    }
}
