/*
 * Implements log storage on the BriroRexDatabase statistics DAO, converting beans to database
 * records on write and back on read via StatisticsLogBeanHelper. Methods are direct DAO calls,
 * apart from the id 0 guards and the delete-then-create upsert.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.storage

import com.zenlelix.rocket.brirorex.log.statisticslog.StatisticsLogBeanHelper.coverFromDBBean
import com.zenlelix.rocket.brirorex.log.statisticslog.StatisticsLogBeanHelper.coverFromDBBeanList
import com.zenlelix.rocket.brirorex.log.statisticslog.StatisticsLogBeanHelper.coverToDBBean
import com.zenlelix.rocket.brirorex.log.statisticslog.StatisticsLogBeanHelper.coverToDBBeanList
import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase

/**
 * 加速器内部事件上报缓存数据库管理器
 */
class StatisticsLogStorage: IStatisticsLogStorage {

    override fun add(bean: StatisticsLogBean): Long {
        return BriroRexDatabase.getStatisticsLogDao().create(coverToDBBean(bean))
    }
    override fun addList(list: List<StatisticsLogBean>) {
        BriroRexDatabase.getStatisticsLogDao().create(coverToDBBeanList(list))
    }

    override fun delete(bean: StatisticsLogBean) {
        // A bean with id 0 is skipped without touching the database.
        if (bean.id != 0L) {
            BriroRexDatabase.getStatisticsLogDao().delete(bean.id)
        }
    }

    override fun deleteAll() {
        BriroRexDatabase.getStatisticsLogDao().deleteAll()
    }

    override fun deleteList(list: List<StatisticsLogBean>) {
        // Beans with id 0 are filtered out, and deleteList is still called even when none remain.
        // Example: ids 0, 5, 7 delete rows 5 and 7.
        val ids = list.filter { it.id != 0L }.map { it.id }
        BriroRexDatabase.getStatisticsLogDao().deleteList(ids)
    }

    override fun updateIfAdd(bean: StatisticsLogBean) {
        // Replacement is a delete followed by a create, not an update, and a bean with id 0 is
        // neither inserted nor replaced. When no row has the id, the bean is only created.
        if (bean.id != 0L) {
            if (BriroRexDatabase.getStatisticsLogDao().get(bean.id) != null) {
                BriroRexDatabase.getStatisticsLogDao().delete(bean.id)
            }
            BriroRexDatabase.getStatisticsLogDao().create(coverToDBBean(bean))
        }
    }

    override fun updateListIfAdd(list: List<StatisticsLogBean>) {
        // Each bean runs its own get, delete and create, so a list of n beans makes up to 3n DAO
        // calls.
        list.forEach {
            updateIfAdd(it)
        }
    }

    override fun getCacheCount(): Long {
        return BriroRexDatabase.getStatisticsLogDao().count()
    }

    override fun getAll(): List<StatisticsLogBean> {
        return coverFromDBBeanList(BriroRexDatabase.getStatisticsLogDao().getAll())
    }

    override fun getLogById(id: Long): StatisticsLogBean? {
        // Returns null when the DAO finds no row; conversion runs only on a found row.
        return BriroRexDatabase.getStatisticsLogDao().get(id)?.let { coverFromDBBean(it) }
    }

    override fun getNumberLogs(size: Int): List<StatisticsLogBean> {
        return coverFromDBBeanList(BriroRexDatabase.getStatisticsLogDao().getSizeList(size))
    }

    override fun getNumberLogsByFailedCount(size: Int): List<StatisticsLogBean> {
        return coverFromDBBeanList(BriroRexDatabase.getStatisticsLogDao().getSizeListByFailed(size))
    }

    override fun getNumberLogsByTime(size: Int): List<StatisticsLogBean> {
        return coverFromDBBeanList(BriroRexDatabase.getStatisticsLogDao().getSizeListByTime(size))
    }
}
