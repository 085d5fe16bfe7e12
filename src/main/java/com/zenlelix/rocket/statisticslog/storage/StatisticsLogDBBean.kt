/*
 * Defines the Room entity for one stored statistics log row and the DAO queries over its table.
 * Rows are read in batches, counted, and deleted by id, by id list, or all at once.
 */
package com.zenlelix.rocket.statisticslog.storage

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.serialization.Serializable

@Entity(tableName = "StatisticsLog")
@Serializable
internal class StatisticsLogDBBean {
    /**
     * With id 0, Room lets SQLite assign a new row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var updateTime: Long = 0
    var logType: Int = 0
    var failedCount:Int = 0
    /**
     * Holds the log payload as text, defaulting to an empty JSON object.
     */
    var data: String = "{}"

    @Dao
    interface StatisticsLogDao {
        /**
         * Returns at most number rows. With no ORDER BY, the query does not fix which rows those
         * are.
         */
        @Query("SELECT * FROM `StatisticsLog` LIMIT (:number)")
        fun getSizeList(number: Int): List<StatisticsLogDBBean>

        @Query("SELECT * FROM `StatisticsLog` WHERE `id` = :id")
        fun get(id: Long): StatisticsLogDBBean?

        @Insert
        fun insert(usuallyImageLogBean: StatisticsLogDBBean): Long

        @Query("SELECT COUNT(*) FROM `StatisticsLog`")
        fun count(): Long

        /**
         * Returns the count of deleted rows, so 0 means no row had that id.
         */
        @Query("DELETE FROM `StatisticsLog` WHERE `id` = :id")
        fun delete(id: Long):Int

        @Query("DELETE FROM `StatisticsLog` WHERE `id` in (:ids)")
        fun deleteList(ids: List<Long>):Int

        @Query("DELETE FROM `StatisticsLog`")
        fun deleteAll():Int
    }

    /**
     * Lists every column on one line for logging.
     */
    override fun toString(): String {
        return "id = $id ; updateTime = $updateTime ; logType = $logType ; failedCount = $failedCount ; data = $data"
    }
}
