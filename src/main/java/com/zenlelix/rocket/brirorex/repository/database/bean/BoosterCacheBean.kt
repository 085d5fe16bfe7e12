/*
 * Room table of string values under unique string keys, with a DAO to upsert, read, and delete one
 * key or every row.
 */
package com.zenlelix.rocket.brirorex.repository.database.bean

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Keep
@Entity(tableName = "BoosterCache")
data class BoosterCacheBean(
    @PrimaryKey
    val key: String,
    var value: String
) {

    @androidx.room.Dao
    interface Dao {

        /**
         * REPLACE makes add an upsert: adding an existing key overwrites its old value instead of
         * failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun add(bean: BoosterCacheBean): Long

        /**
         * Returns null when no row has that key.
         */
        @Query("SELECT * FROM `BoosterCache` WHERE `key` = :key")
        operator fun get(key: String): BoosterCacheBean?

        @Query("DELETE FROM `BoosterCache` WHERE `key` = :key")
        fun deleteByKey(key: String): Int

        @Query("DELETE FROM `BoosterCache`")
        fun deleteAll(): Int
    }
}
