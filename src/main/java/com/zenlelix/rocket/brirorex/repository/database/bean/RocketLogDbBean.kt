/*
 * Defines the Room table for rocket log records. Each row is keyed by id and holds a time, a game
 * id, two integer fields (success and disconnect) and a list of log entries, which the registered
 * converters store. The nested Dao reads, inserts, deletes and counts these rows.
 */
package com.zenlelix.rocket.brirorex.repository.database.bean

import android.database.Cursor

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.TypeConverters

import com.zenlelix.rocket.brirorex.repository.database.converter.RocketLogBeanListConverter
import com.zenlelix.rocket.brirorex.repository.database.converter.StringListConverter

@Keep
@Entity(tableName = "RocketLog")
@TypeConverters(RocketLogBeanListConverter::class, StringListConverter::class)
data class RocketLogDbBean(
    @PrimaryKey
    val id: Long,
    val rocketTime: Long,
    var gameId: String = "",
    var success: Int = 0,
    var disconnect: Int = 0,
    var logs: List<RocketLogBean> = emptyList(),
) {
    @androidx.room.Dao
    interface Dao {
        /**
         * This list is ordered by id, while queryAll orders by rocketTime, so the two can list
         * rows in different orders.
         */
        @Query("SELECT * FROM `RocketLog` ORDER BY id DESC")
        fun all(): List<RocketLogDbBean>

        /**
         * Returns a raw Cursor, which the caller must close.
         */
        @Query("SELECT * FROM `RocketLog` ORDER BY rocketTime DESC")
        fun queryAll(): Cursor

        /**
         * REPLACE makes an insert with an existing id overwrite that row instead of failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun add(bean: RocketLogDbBean): Long

        /**
         * Returns null when no row has this id.
         */
        @Query("SELECT * FROM `RocketLog` WHERE `id` = :id")
        fun get(id: Long): RocketLogDbBean?

        @Query("DELETE FROM `RocketLog` WHERE `id` = :id")
        fun delete(id: Long): Int

        @Query("DELETE FROM `RocketLog`")
        fun deleteAll(): Int

        @Query("SELECT COUNT(*) FROM `RocketLog`")
        fun count(): Int
    }
}
