/*
 * Room table mapping each gameId to a single node name, with a DAO to read, overwrite, and delete
 * those entries.
 */
package com.zenlelix.rocket.brirorex.repository.database.bean

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Keep
@Entity(tableName = "GameNode")
data class BoosterGameNodeBean(
    @PrimaryKey(autoGenerate = false)
    val gameId: Long,
    var nodeName: String
) {

    @androidx.room.Dao
    interface Dao {

        /**
         * Returns null when the game has no stored node.
         */
        @Query("SELECT * FROM `GameNode` WHERE `gameId` = :id")
        operator fun get(id: Long): BoosterGameNodeBean?

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun set(bean: BoosterGameNodeBean): Long

        /**
         * Returns the number of rows removed, which is 0 or 1 because gameId is the primary key.
         */
        @Query("DELETE FROM `GameNode` WHERE `gameId` = :id")
        fun delete(id: Long): Int

        @Query("DELETE FROM `GameNode`")
        fun deleteAll(): Int
    }
}
