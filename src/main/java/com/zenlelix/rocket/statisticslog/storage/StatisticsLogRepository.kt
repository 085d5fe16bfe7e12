/*
 * Implements the statistics log DAO interface on top of the Room DAO. It converts beans through
 * StatisticsLogConverter and wraps every call in runCatching, so database errors never reach
 * callers. Writes fail silently, and reads fall back to 0 or an empty list.
 */
package com.zenlelix.rocket.statisticslog.storage

import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.stasticslog.e.StatisticsLogDao
import com.zenlelix.rocket.statisticslog.StatisticsLogConverter

internal class StatisticsLogRepository: StatisticsLogDao {

    // Inserts the converted bean.
    override  fun insert(bean: StatisticsLogBean) {
        // Any exception is swallowed, so a failed insert leaves no trace.
        runCatching {
            StatisticsDatabase.statisticsLogDao.insert(StatisticsLogConverter.toDbBean(bean))
        }
    }

    /**
     * Updates by deleting the row with that id and inserting the converted bean again. Beans with
     * id 0 are skipped, and the insert still runs when no stored row matched.
     */
    override  fun update(bean: StatisticsLogBean) {
        runCatching {
            if (bean.id != 0L) {
                StatisticsDatabase.statisticsLogDao.get(bean.id)?.let {
                    StatisticsDatabase.statisticsLogDao.delete(bean.id)
                }
                StatisticsDatabase.statisticsLogDao.insert(StatisticsLogConverter.toDbBean(bean))
            }
        }
    }

    override  fun insertAndGetId(bean: StatisticsLogBean):Long = runCatching {
        StatisticsDatabase.statisticsLogDao.insert(StatisticsLogConverter.toDbBean(bean))
    }.getOrDefault(0)

    override fun deleteAll() {
        runCatching {
            StatisticsDatabase.statisticsLogDao.deleteAll()
        }
    }

    override fun deleteList(list: List<StatisticsLogBean>) {
        runCatching {
            // Drops id 0 entries, since such beans were never stored.
            StatisticsDatabase.statisticsLogDao.deleteList(list.filter { it.id != 0L }.map { it.id })
        }
    }

    /**
     * A failure also yields 0, which looks the same as an empty table.
     */
    override fun getCacheCount(): Long = runCatching {
            StatisticsDatabase.statisticsLogDao.count()
    }.getOrDefault(0)

    /**
     * Returns up to i converted rows, or an empty list if the query or conversion throws.
     */
    override fun getNumberLogs(i: Int): List<StatisticsLogBean> = runCatching {
        StatisticsLogConverter.toBeanList(StatisticsDatabase.statisticsLogDao.getSizeList(i))
    }.getOrDefault(ArrayList())
}
