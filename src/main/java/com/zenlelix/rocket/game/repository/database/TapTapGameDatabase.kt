/*
 * Opens a single-table Room database file named "TapTapGame" and seeds it from a prepackaged
 * database. It uses the file from TapGameRepository.getDbFile() when that exists and the bundled
 * asset "sql/game.db" otherwise. It shares the lazy single-instance pattern and the
 * exception-swallowing coroutine executor used by the booster database.
 */
package com.zenlelix.rocket.game.repository.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import com.zenlelix.rocket.game.info.dao.TapTapGameBean
import java.util.concurrent.Executor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [TapTapGameBean::class], version = 1)
abstract class TapTapGameDatabase : RoomDatabase() {

    abstract fun gameDao(): TapTapGameBean.GameDao


    companion object {

        private val instance = lazy {
            Room.databaseBuilder(
                BaseApplication.instance,
                TapTapGameDatabase::class.java,
                "TapTapGame"
            ).apply {
                val dbFile = TapGameRepository.getDbFile()
                // Room only copies a prepackaged source when it creates the database file. On a
                // device that already has "TapTapGame", this choice has no effect unless a
                // destructive migration recreates it.
                if (dbFile.exists()) {
                    createFromFile(dbFile)
                } else {
                    createFromAsset("sql/game.db")
                }

                allowMainThreadQueries()
                enableMultiInstanceInvalidation()
                fallbackToDestructiveMigration()
                setQueryExecutor(CoroutineExecutor)
            }.build()
        }

        /**
         * Building the instance here can copy the seed file on first use, and main-thread queries
         * are allowed.
         */
        fun getDatabase(): TapTapGameDatabase {
            return instance.value
        }

        fun gameDao(): TapTapGameBean.GameDao {
            return getDatabase().gameDao()
        }

        /**
         * Every runnable runs as a separate Default-dispatcher coroutine, and any failure is
         * silently discarded.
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
