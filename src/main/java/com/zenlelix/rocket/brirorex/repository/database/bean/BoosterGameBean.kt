/*
 * Room entity for games keyed by gameId, with channel and list columns stored through the type
 * converters. Its DAO offers one-shot and LiveData queries by id or package name, and a
 * transactional replace of the whole table.
 */
package com.zenlelix.rocket.brirorex.repository.database.bean

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import com.zenlelix.rocket.brirorex.repository.database.converter.ChannelListConverter
import com.zenlelix.rocket.brirorex.repository.database.converter.StringListConverter

@Keep
@Entity(tableName = "BoosterGame")
@TypeConverters(ChannelListConverter::class, StringListConverter::class)
data class BoosterGameBean(
    @PrimaryKey
    val gameId: Long,
    val name: String,
    val packageChannel: List<PackageChannelBean>? = null,
    var packageName: String? = null,
    val region: String? = null
) {

    /**
     * Maps each channel to its package name, using an empty string for a null name and an empty
     * list when packageChannel is null; two channels named "a" and null give ["a", ""].
     */
    val channelPackages: List<String>
        get() = packageChannel?.map { it.packageName ?: "" } ?: emptyList()

    @androidx.room.Dao
    interface Dao {

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun add(bean: List<BoosterGameBean>)

        @Query("SELECT * FROM `BoosterGame` WHERE `gameId` = :id")
        fun get(id: Long): BoosterGameBean?

        @Query("SELECT * FROM `BoosterGame` WHERE `packageName` IN (:packageNames)")
        fun getGamesByPackageNames(packageNames: List<String>): LiveData<List<BoosterGameBean>>

        @Query("SELECT * FROM `BoosterGame` WHERE `packageName` = :packageName")
        fun getGamesByPackageName(packageName: String): List<BoosterGameBean>

        @Query("SELECT * FROM `BoosterGame` WHERE `packageName` = :packageName")
        fun getGamesByPackageNameLiveData(packageName: String): LiveData<List<BoosterGameBean>>

        // This overload has the default ABORT strategy, so an existing gameId makes it fail,
        // unlike the list add, which replaces.
        @Insert
        fun add(bean: BoosterGameBean): Long

        @Query("SELECT * FROM `BoosterGame`")
        fun getAllLiveData(): LiveData<List<BoosterGameBean>>

        @Query("SELECT * FROM `BoosterGame`")
        fun getAll(): List<BoosterGameBean>

        // Runs deleteAll and then add in one transaction, so a failed insert rolls back the delete
        // and observers never see the empty table in between.
        @Transaction
        fun updateAll(value: List<BoosterGameBean>) {
            deleteAll()
            add(value)
        }

        @Query("DELETE FROM `BoosterGame`")
        fun deleteAll(): Int

        @Query("SELECT COUNT(*) FROM `BoosterGame`")
        fun count(): Int

        // True only when count() is zero; each read runs a new query.
        val isDataEmpty: Boolean
            get() = count() == 0
    }
}
