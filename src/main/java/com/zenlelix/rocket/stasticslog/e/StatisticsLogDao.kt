/*
 * Declares what a pending-log store offers: insert, optionally returning the new id, update, fetch
 * a batch by count, delete listed or all logs, and count them.
 */
package com.zenlelix.rocket.stasticslog.e

import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean

/**
 * Storage for pending statistics logs.
 */
interface StatisticsLogDao {

    fun insert(bean: StatisticsLogBean)

    fun insertAndGetId(bean: StatisticsLogBean): Long

    fun deleteList(list: List<StatisticsLogBean>)

    fun getNumberLogs(num: Int): List<StatisticsLogBean>

    fun deleteAll()

    fun getCacheCount(): Long

    fun update(bean: StatisticsLogBean)
}
