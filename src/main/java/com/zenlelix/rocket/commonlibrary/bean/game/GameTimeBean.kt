/*
 * Holds per-game time values as a serializable Room entity keyed by gameId, stored in column gtid,
 * while the nested DAO inserts, updates or wipes its rows. replaceAll chains deleteAll and
 * insertAll inside one transaction.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "GameTimeBean")
data class GameTimeBean(
    @ColumnInfo(name = "gtid")
    @PrimaryKey
    val gameId: Long,
    val time: Long = 0,
    val showCardTime: Long = 0) {

    @Dao
    abstract class GameTimeDao {
        @Insert
        abstract fun insertAll(list: List<GameTimeBean>)

        /**
         * Returns how many rows were removed.
         */
        @Query("DELETE FROM `GameTimeBean`")
        abstract fun deleteAll(): Int

        @Update
        abstract fun update(item: GameTimeBean)

        // Clears the table and stores the given list in one transaction
        @Transaction
        open fun replaceAll(list: List<GameTimeBean>) {
            // Emptying the table first keeps re-sent gameIds from clashing with existing primary
            // keys on insert.
            deleteAll()
            insertAll(list)
        }
    }
}
