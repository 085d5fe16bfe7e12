/*
 * Defines the Room database file "BoosterGame", which holds the booster, game time, user game and
 * poster tables, and exposes one lazily built instance through static DAO accessors in the
 * companion. Callers never hold the database object themselves. The first accessor call builds the
 * instance, and later calls reuse it. Room's background queries run on a custom executor that
 * launches each task as its own coroutine and discards any exception the task throws.
 */
package com.zenlelix.rocket.game.repository.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import com.zenlelix.rocket.commonlibrary.bean.game.TapTapPosterItem
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameListBean
import java.util.concurrent.Executor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * When version 8 changes and no migration path exists, the destructive fallback below drops and
 * recreates every table, so the stored rows are lost.
 */
@Database(
    entities = [
        BoosterGameBean::class,
        BoosterGameExBean::class,
        GameTimeBean::class,
        UserGameBean::class,
        UserGameListBean::class,
        TapTapPosterItem::class
    ],
    version = 8
)
abstract class BriroRexGameDatabase : RoomDatabase() {

    abstract fun boosterGameDao(): BoosterGameBean.BoosterGameDao

    abstract fun boosterGameExDao(): BoosterGameExBean.BoosterGameExBeanDao

    abstract fun gameTimeDao(): GameTimeBean.GameTimeDao

    abstract fun userGameDao(): UserGameBean.UserGameBeanDao

    abstract fun userGameListDao(): UserGameListBean.UserGameListDao

    abstract fun gameDao(): GameBean.GameBeanDao

    abstract fun tapTapPosterItemDao(): TapTapPosterItem.TapTapPosterDao

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build exactly one
         * instance, using the application context.
         */
        private val instance = lazy {
            Room.databaseBuilder(
                BaseApplication.instance,
                BriroRexGameDatabase::class.java,
                "BoosterGame"
            ).apply {
                allowMainThreadQueries()
                // Keeps invalidation in sync when another process of the app opens the same
                // "BoosterGame" file, so observers there see writes made here.
                enableMultiInstanceInvalidation()
                fallbackToDestructiveMigration()
                // Routes Room's asynchronous queries through the coroutine executor below instead
                // of Room's default pool.
                setQueryExecutor(CoroutineExecutor)
            }.build()
        }

        private fun getDatabase(): BriroRexGameDatabase {
            return instance.value
        }

        /**
         * These wrappers mirror the abstract DAO getters, so callers can write
         * BriroRexGameDatabase.boosterGameDao() without touching the instance.
         */
        fun boosterGameDao(): BoosterGameBean.BoosterGameDao {
            return getDatabase().boosterGameDao()
        }

        fun boosterGameExDao(): BoosterGameExBean.BoosterGameExBeanDao {
            return getDatabase().boosterGameExDao()
        }

        fun gameTimeDao(): GameTimeBean.GameTimeDao {
            return getDatabase().gameTimeDao()
        }

        fun userGameDao(): UserGameBean.UserGameBeanDao {
            return getDatabase().userGameDao()
        }

        fun userGameListDao(): UserGameListBean.UserGameListDao {
            return getDatabase().userGameListDao()
        }

        fun gameDao(): GameBean.GameBeanDao {
            return getDatabase().gameDao()
        }

        fun tapTapPosterItemDao(): TapTapPosterItem.TapTapPosterDao {
            return getDatabase().tapTapPosterItemDao()
        }

        /**
         * Each runnable becomes its own GlobalScope coroutine on Dispatchers.Default, so submitted
         * tasks have no ordering between them. runCatching drops any exception, so a failing query
         * never reaches a caller from here.
         */
        private object CoroutineExecutor : Executor {
            override fun execute(runnable: Runnable) {
                GlobalScope.launch {
                    runCatching { runnable.run() }
                }
            }
        }
    }
}
