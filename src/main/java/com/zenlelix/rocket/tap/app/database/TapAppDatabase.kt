/*
 * Provides one lazily built Room database over the AppInfoLocalBean table, stored as
 * TapAppInfoCache, and hands out its DAO. The database is built on the first getInstance or
 * getAppInfoDao call from BaseApplication.instance, so the application object must exist by then.
 * Every later call returns the same database.
 */
package com.zenlelix.rocket.tap.app.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.tap.app.bean.AppInfoLocalBean
import java.util.concurrent.Executor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [AppInfoLocalBean::class], version = 1)
abstract class TapAppDatabase : RoomDatabase() {

    abstract fun appInfoDao(): AppInfoLocalBean.AppInfoDao

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
         * database.
         */
        private val lazyInstance: Lazy<TapAppDatabase> = lazy {
            val databaseBuilder = Room.databaseBuilder(
                BaseApplication.instance,
                TapAppDatabase::class.java,
                "TapAppInfoCache"
            )
            databaseBuilder.allowMainThreadQueries()
            databaseBuilder.enableMultiInstanceInvalidation()
            // No migrations are defined, so a version change drops and recreates the tables and
            // loses the cached rows.
            databaseBuilder.fallbackToDestructiveMigration()
            // Queries run on a coroutine; failures of a single query are swallowed
            databaseBuilder.setQueryExecutor(Executor { runnable ->
                GlobalScope.launch {
                    runCatching { runnable.run() }
                }
            })
            databaseBuilder.build()
        }

        fun getAppInfoDao(): AppInfoLocalBean.AppInfoDao {
            return getInstance().appInfoDao()
        }

        fun getInstance(): TapAppDatabase {
            return lazyInstance.value
        }
    }
}
