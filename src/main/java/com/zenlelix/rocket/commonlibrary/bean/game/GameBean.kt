/*
 * GameBean is a read-only row shape that no table stores directly: each query in GameBeanDao
 * builds it by joining a base game table with BoosterGameExBean, GameTimeBean and usually
 * TapTapPosterBean. The joins are LEFT JOINs, so a game still appears when it has no row in those
 * extra tables. The converters below turn stored column values back into the list and download
 * fields.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.TypeConverters
import com.zenlelix.rocket.commonlibrary.bean.converter.BoosterChannelListConverter
import com.zenlelix.rocket.commonlibrary.bean.converter.GameDownloadBeanConverter
import com.zenlelix.rocket.commonlibrary.bean.converter.StringListConverter2

/**
 * These converters decode the packageChannel, keyword/packageHide and download columns into their
 * List and GameDownloadBean types when Room reads a joined row.
 */
@TypeConverters(BoosterChannelListConverter::class, StringListConverter2::class, GameDownloadBeanConverter::class)
data class GameBean(
    val gameId: Long,
    val name: String,
    var largeIconUrl: String?,
    val smallIconUrlWebp: String?,
    val schemeUrl: String?,
    val webPlatform: String?,
    val url: String?,
    val taptapID: Long,
    val areaCode: String?,
    val areaName: String?,
    val keyword: List<String>,
    val packageChannel: List<BoosterGameChannel>,
    val download: GameDownloadBean?,
    var packageHide: List<String>,
    val packageName: String?,
    val isLocal: Boolean,
    val parentID: Long?,
    var region: String?,
    val localUpdateTime: Long,
    var accelerateTimes: Int,
    var likeCount: Long,
    var isLike: Boolean,
    val rank: Int,
    var time: Long,
    val showCardTime: Long,
    var poster: String?,
    val cover: String?,
    val areaLabel: String?,
    val guidesUrl: String?
) {
    @Dao
    interface GameBeanDao {
        /**
         * Each id becomes one bind value in the IN list. Room re-emits the LiveData whenever any
         * table named in the query changes, not only BoosterGameBean.
         */
        @Query("SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.gameId in (:ids)")
        fun getLiveByIds(ids: List<Long>): LiveData<List<GameBean>>

        /**
         * Returns only games with parentID > 0. NULL > 0 is not true in SQL, so games with no
         * parent (NULL) or parentID 0 are left out.
         */
        @Query("SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.parentID > 0")
        fun getAll(): List<GameBean>

        /**
         * One id returns the game itself plus every game whose parentID equals it, e.g. id 7
         * returns game 7 and its children.
         */
        @Query("SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.gameId = :id OR BoosterGameBean.parentID = :id")
        fun getByIdOrParentId(id: Long): List<GameBean>

        /**
         * instr matches on a substring of the stored packageChannel column. A package name that is
         * part of a longer one also matches, e.g. "com.a" inside "com.ab". This query has no
         * TapTapPosterBean join.
         */
        @Query("SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid WHERE instr(BoosterGameBean.packageChannel, :packageName)")
        fun getByPackageChannel(packageName: String): List<GameBean>

        /**
         * coalesce gives games with no BoosterGameExBean rank the value 2147483647
         * (Int.MAX_VALUE), so they sort after every ranked game. For example, ranks 3, none and 1
         * come back as 1, 3, then the unranked game.
         */
        @Query("SELECT *,coalesce(BoosterGameExBean.rank,2147483647) as realRank FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid WHERE BoosterGameBean.areaName = :areaName ORDER BY realRank ASC")
        fun getLiveByArea(areaName: String): LiveData<List<GameBean>>

        /**
         * Same joins as getBoosterGameById, but the base row comes from UserGameBean.
         */
        @Query("SELECT * FROM `UserGameBean` LEFT JOIN `BoosterGameExBean` ON UserGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON UserGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON UserGameBean.taptapID=TapTapPosterBean.ttpid WHERE UserGameBean.gameId = :id")
        fun getUserGameById(id: Long): GameBean

        @Query("SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.gameId = :id")
        fun getBoosterGameById(id: Long): GameBean
    }
}
