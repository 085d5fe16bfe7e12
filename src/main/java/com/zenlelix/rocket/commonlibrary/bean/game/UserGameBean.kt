/*
 * Stores a user's game as a Room table row keyed by gameId, and it can also be serialized with
 * kotlinx. Its list fields are saved through the listed type converters. The nested DAO looks up,
 * inserts or updates rows.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update
import com.zenlelix.rocket.commonlibrary.bean.converter.BoosterChannelListConverter
import com.zenlelix.rocket.commonlibrary.bean.converter.StringListConverter2
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "UserGameBean")
@TypeConverters(BoosterChannelListConverter::class, StringListConverter2::class)
class UserGameBean(
    @PrimaryKey val gameId: Long,
    val name: String = "",
    var largeIconUrl: String? = null,
    val smallIconUrlWebp: String? = null,
    val schemeUrl: String? = null,
    val webPlatform: String? = null,
    val url: String? = null,
    val taptapID: Long = 0L,
    val areaCode: String? = null,
    val areaName: String? = null,
    val keyword: List<String> = emptyList(),
    val packageChannel: List<BoosterGameChannel> = emptyList(),
    var packageHide: List<String> = emptyList(),
    val packageName: String? = null,
    val isLocal: Boolean = true, // 是否是本地游戏
    val parentID: Long? = null,
    val region: String? = null,
    var localUpdateTime: Long = 0L
) {

    /**
     * All queries run on the calling thread, since no method here is suspend or returns an
     * observable type.
     */
    @Dao
    abstract class UserGameBeanDao {

        /**
         * Returns null when no row has this gameId.
         */
        @Query("SELECT * FROM `UserGameBean` WHERE `gameId` = :id")
        abstract fun findByGameId(id: Long): UserGameBean?

        @Insert
        abstract fun insert(bean: UserGameBean)

        /**
         * An existing row is left as it is, not overwritten. A plain insert with a taken gameId
         * would fail under Room's default abort strategy.
         */
        @Transaction
        open fun insertIfAbsent(bean: UserGameBean) {
            val find = findByGameId(bean.gameId)
            if (find == null) {
                insert(bean)
            }
        }

        /**
         * Finds the row to change by gameId. If no row has that gameId, nothing is written.
         */
        @Update
        abstract fun update(bean: UserGameBean)
    }
}
