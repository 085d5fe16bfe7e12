/*
 * Maps poster records to a Room table, keyed by a Long stored in column ttpid, and makes them
 * serializable.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Renaming a property changes its serialized key and, except for taptapID, its Room column name
 * too.
 */
@Serializable
@Keep
@Entity(tableName = "TapTapPosterBean")
data class TapTapPosterItem(
    @PrimaryKey
    @ColumnInfo(name = "ttpid")
    val taptapID: Long = 0L,
    val poster: String? = null,
    val cover: String? = null,
    val areaLabel: String? = null,
) {
    @Dao
    abstract class TapTapPosterDao {

    }
}
