/*
 * Builds one shared Room database holding the statistics log table and exposes its DAO through the
 * companion object. The builder runs inside a lazy delegate, but the companion's DAO property
 * reads it during initialization, so the database is created the first time the companion is
 * touched.
 */
package com.zenlelix.rocket.statisticslog.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenlelix.rocket.base.app.BaseApplication
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [StatisticsLogDBBean::class], version = 1)
internal abstract class StatisticsDatabase : RoomDatabase() {
    companion object {
        /**
         * Main-thread queries are allowed. A schema version change without a migration drops and
         * recreates the table, so stored logs are lost.
         */
        private val instance = lazy {
            Room.databaseBuilder(BaseApplication.instance, StatisticsDatabase::class.java, "statistics_log")
                .allowMainThreadQueries()
                .enableMultiInstanceInvalidation()
                .fallbackToDestructiveMigration()
                // Each query runs in its own fire-and-forget coroutine; failures are swallowed.
                .setQueryExecutor {
                    GlobalScope.launch {
                        runCatching { it.run() }
                    }
                }
                .build()
        }

        private val database: StatisticsDatabase  by instance

        /**
         * Evaluated eagerly when the companion initializes, which forces the lazy builder above.
         */
        val statisticsLogDao = database.statisticsLogDao()

    }


    abstract fun statisticsLogDao(): StatisticsLogDBBean.StatisticsLogDao

}
