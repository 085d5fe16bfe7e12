/*
 * Stores extra data for each game in a Room table keyed by game id, with a DAO for single upserts,
 * bulk inserts, counting and full replacement.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.serialization.Serializable

@Entity(tableName = "BoosterGameExBean")
@Serializable
data class BoosterGameExBean(
    @PrimaryKey @ColumnInfo(name = "id") val gameId: Long,
    val accelerateTimes: Int = 0,
    val likeCount: Long = 0L,
    val isLike: Boolean = false,
    var rank: Int = Int.MAX_VALUE
) {

    @Dao
    abstract class BoosterGameExBeanDao {

        /**
         * REPLACE overwrites any existing row with the same id instead of failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        abstract fun insert(bean: BoosterGameExBean)

        /**
         * Uses Room's default ABORT strategy, so a duplicate id in the list or the table makes the
         * insert fail.
         */
        @Insert
        abstract fun insertAll(list: List<BoosterGameExBean>)

        @Query("DELETE FROM `BoosterGameExBean`")
        abstract fun deleteAll(): Int

        /**
         * Runs as one transaction, so if insertAll fails the delete is rolled back and the old
         * rows remain.
         */
        @Transaction
        open fun replaceAll(list: List<BoosterGameExBean>) {
            deleteAll()
            insertAll(list)
        }

        @Query("SELECT COUNT(*) FROM `BoosterGameExBean`")
        abstract fun count(): Int


    }

}
