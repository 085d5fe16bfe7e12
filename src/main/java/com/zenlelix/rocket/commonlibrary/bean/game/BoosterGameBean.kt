/*
 * Stores a game's booster metadata both as a Room table row and as a kotlinx-serializable object,
 * with lists and the download object saved through the listed type converters. The nested DAO
 * replaces the whole table in one transaction, looks rows up by game id or package name, updates
 * rows by primary key, and gives the row count as a one-off value or as LiveData.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update
import com.zenlelix.rocket.commonlibrary.bean.converter.BoosterChannelListConverter
import com.zenlelix.rocket.commonlibrary.bean.converter.GameDownloadBeanConverter
import com.zenlelix.rocket.commonlibrary.bean.converter.StringListConverter2
import kotlinx.serialization.Serializable

@Entity(tableName = "BoosterGameBean")
@TypeConverters(BoosterChannelListConverter::class, StringListConverter2::class, GameDownloadBeanConverter::class)
@Serializable
class BoosterGameBean(
    @PrimaryKey val gameId: Long,

    /** 游戏名称 **/
    val name: String = "",

    /** 游戏大图标 **/
    var largeIconUrl: String? = null,

    /** 小图标的 WebP 格式 */
    val smallIconUrlWebp: String? = null,

    /** 跳转 URL */
    val schemeUrl: String? = null,

    val webPlatform: String? = null,

    /** H5 的地址 */
    val url: String? = null,

    /** 关联 TapTap */
    val taptapID: Long = 0,

    val areaCode: String? = null,
    val areaName: String? = null,

    /** 关键词 */
    val keyword: List<String> = emptyList(),

    /** 游戏渠道 */
    val packageChannel: List<BoosterGameChannel> = emptyList(),

    val download: GameDownloadBean? = GameDownloadBean(),

    var packageHide: List<String> = emptyList(),

    var packageName: String? = null,
    val isLocal: Boolean = false,
    val parentID: Long? = null,
    val region: String? = null,
    var localUpdateTime: Long = 0,
    val guidesUrl: String? = null
) {

    /**
     * Room generates the implementation of the abstract queries and keeps the concrete replaceAll.
     */
    @Dao
    abstract class BoosterGameDao {

        /**
         * Room's default conflict strategy aborts, so a gameId already in the table, or repeated
         * within the list, throws.
         */
        @Insert
        abstract fun insertAll(games: List<BoosterGameBean>)

        /**
         * Runs as one transaction so readers never see the empty table; if insertAll throws, the
         * delete is rolled back.
         */
        @Transaction
        open fun replaceAll(games: List<BoosterGameBean>) {
            // Deleting first keeps the incoming gameIds from clashing with existing rows.
            deleteAll()
            insertAll(games)
        }

        /**
         * Returns the number of rows removed.
         */
        @Query("DELETE FROM `BoosterGameBean`")
        abstract fun deleteAll(): Int

        @Query("SELECT * FROM `BoosterGameBean`")
        abstract fun findAll(): List<BoosterGameBean>

        /**
         * Rows whose packageName is null never match, and an empty list matches nothing.
         */
        @Query("SELECT * FROM `BoosterGameBean` WHERE `packageName` IN (:packageNames)")
        abstract fun findByPackageNames(packageNames: List<String>): List<BoosterGameBean>

        /**
         * Matches the row by gameId; when no row has that id, nothing changes.
         */
        @Update
        abstract fun update(game: BoosterGameBean)

        /**
         * Null when no row has this id.
         */
        @Query("SELECT * FROM `BoosterGameBean` WHERE `gameId` = :id")
        abstract fun findByGameId(id: Long): BoosterGameBean?

        @Query("SELECT COUNT(*) FROM `BoosterGameBean`")
        abstract fun countAll(): Int

        /**
         * Room re-runs this and emits the new count whenever the table changes, unlike countAll,
         * which reads once.
         */
        @Query("SELECT COUNT(*) FROM `BoosterGameBean`")
        abstract fun observeCount(): LiveData<Int>
    }
}
