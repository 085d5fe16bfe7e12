package com.zenlelix.rocket.brirorex.repository.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterCacheBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameNodeBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterStatisticsLogBean
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean

/**
 * The booster's own database: cache entries, the game list, pinned nodes, session logs and
 * statistics logs. Built on first use from BriroRex's config.
 */
@Database(
    entities = [
        BoosterCacheBean::class,
        BoosterGameBean::class,
        BoosterGameNodeBean::class,
        RocketLogDbBean::class,
        BoosterStatisticsLogBean::class
    ],
    version = 1,
    exportSchema = false
)
abstract class BriroRexDatabase : RoomDatabase() {

    abstract fun cacheDao(): BoosterCacheBean.Dao

    abstract fun gameDao(): BoosterGameBean.Dao

    abstract fun boosterGameNodeBeanDao(): BoosterGameNodeBean.Dao

    abstract fun logDao(): RocketLogDbBean.Dao

    abstract fun statisticsLogDao(): BoosterStatisticsLogBean.Dao

    companion object {

        private val instance by lazy {
            Room.databaseBuilder(BriroRex.config!!.application, BriroRexDatabase::class.java, "BriroRex")
                // The booster and the app read and write from their own threads, the main one too.
                .allowMainThreadQueries()
                .enableMultiInstanceInvalidation()
                .fallbackToDestructiveMigration()
                .build()
        }

        val cacheDao get() = instance.cacheDao()

        val gameDao get() = instance.gameDao()

        val boosterGameNodeBeanDao get() = instance.boosterGameNodeBeanDao()

        val logDao get() = instance.logDao()

        fun getStatisticsLogDao() = instance.statisticsLogDao()
    }
}
