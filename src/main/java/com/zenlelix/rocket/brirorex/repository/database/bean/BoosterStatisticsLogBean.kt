/*
 * Room entity for statistics log rows, each with a generated id, timestamp, type, failure count
 * and data text. Its DAO inserts rows, counts them, fetches limited batches and deletes them by
 * id.
 */
package com.zenlelix.rocket.brirorex.repository.database.bean

import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "BoosterStatisticsLog")
class BoosterStatisticsLogBean {
    // 自增id
    @PrimaryKey(autoGenerate = true)
    var id = 0L

    // 更新时间
    var updateTime = 0L

    // 日志类型
    var logType: Int = 0

    // 失败次数
    var failedCount = 0

    // 以 String 形式存储的日志数据
    var data = "{}"

    override fun toString(): String {
        return "id = $id ; updateTime = $updateTime ; logType = $logType ; failedCount = $failedCount ; data = $data"
    }

    @androidx.room.Dao
    interface Dao {

        /**
         * With id left at 0 and autoGenerate on, SQLite assigns the id and this returns it.
         */
        @Insert
        fun create(bean: BoosterStatisticsLogBean) : Long

        @Insert
        fun create(bean: List<BoosterStatisticsLogBean>)

        @Query("DELETE FROM `BoosterStatisticsLog` WHERE `id` = :id")
        fun delete(id: Long) : Int

        /**
         * Returns how many of the given ids matched; ids with no row are ignored.
         */
        @Query("DELETE FROM `BoosterStatisticsLog` WHERE `id` in (:ids)")
        fun deleteList(ids : List<Long>) : Int

        @Query("SELECT * FROM `BoosterStatisticsLog` WHERE `id` = :id")
        operator fun get(id: Long) : BoosterStatisticsLogBean?

        @Query("SELECT COUNT(*) FROM `BoosterStatisticsLog`")
        fun count() : Long

        @Query("SELECT * FROM `BoosterStatisticsLog`")
        fun getAll(): List<BoosterStatisticsLogBean>

        /**
         * Returns up to number rows, newest updateTime first.
         */
        @Query("SELECT * FROM `BoosterStatisticsLog` ORDER BY `updateTime` DESC LIMIT (:number)")
        fun getSizeListByTime(number: Int) : List<BoosterStatisticsLogBean>

        /**
         * Ascending order, so rows with the fewest failures come first.
         */
        @Query("SELECT * FROM `BoosterStatisticsLog` ORDER BY `failedCount` LIMIT (:number)")
        fun getSizeListByFailed(number: Int) : List<BoosterStatisticsLogBean>

        /**
         * Has no ORDER BY, so SQLite chooses which rows come back.
         */
        @Query("SELECT * FROM `BoosterStatisticsLog` LIMIT (:number)")
        fun getSizeList(number: Int): List<BoosterStatisticsLogBean>

        @Query("DELETE FROM `BoosterStatisticsLog`")
        fun deleteAll(): Int

    }
}
