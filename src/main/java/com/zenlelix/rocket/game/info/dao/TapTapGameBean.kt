/*
 * Room entity for the `game` table, keyed by a nullable id, with a nested DAO that finds rows by
 * one package name or by any of several.
 */
package com.zenlelix.rocket.game.info.dao

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "game")
data class TapTapGameBean(
    @PrimaryKey
    val id: Int? = null,

    val package_name: String? = null,

    val name: String? = null,
) {
    override fun toString(): String {
        return "TapTapGameBean(id=$id, package_name=$package_name, name=$name)"
    }

    @Dao
    abstract class GameDao {

        @Query("SELECT * FROM `game` WHERE `package_name` = :packageName")
        abstract fun findByPackageName(packageName: String): List<TapTapGameBean>

        /**
         * Room expands the list into the IN clause as one bound parameter per element, so each
         * given package name is matched.
         */
        @Query("SELECT * FROM `game` WHERE `package_name` IN (:packageNames)")
        abstract fun findByPackageNames(packageNames: List<String>): List<TapTapGameBean>
    }
}
