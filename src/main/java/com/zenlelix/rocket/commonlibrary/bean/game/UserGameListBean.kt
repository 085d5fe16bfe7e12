/*
 * UserGameListBean stores the user's game list as a Room table keyed by gameId, and it can also be
 * serialized with kotlinx.serialization. The DAO writes through replaceAll and reads the rows back
 * sorted by the order column.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.serialization.Serializable

@Entity(tableName = "UserGameListBean")
@Serializable
data class UserGameListBean(
        @PrimaryKey val gameId: Long,
        val taptapId: Long = 0,
        val packageName: String = "",
        var isLocal: Boolean = false,
        var order: Int = 0
) {
    @Dao
    abstract class UserGameListDao {
        @Insert
        abstract fun insertAll(gameList: List<UserGameListBean>)

        @Query("DELETE FROM `UserGameListBean`")
        abstract fun deleteAll(): Int

        // Clears the table and stores the given list in one transaction
        @Transaction
        open fun replaceAll(gameList: List<UserGameListBean>) {
            // The delete must run first. insertAll uses Room's default ABORT strategy, so a gameId
            // already in the table would make the insert fail. Because this runs in a transaction,
            // a failed insert also rolls back the delete.
            deleteAll()
            // A gameId repeated in gameList breaks the primary key and aborts the whole replace.
            insertAll(gameList)
        }

        /**
         * Rows with equal order values come back in no fixed relative order.
         */
        @Query("SELECT * FROM `UserGameListBean` ORDER BY `order`")
        abstract fun getAllSorted(): List<UserGameListBean>

        @Query("SELECT * FROM `UserGameListBean` ORDER BY `order`")
        abstract fun getAllOrdered(): List<UserGameListBean>
    }
}
