/*
 * Copies id, log type, update time, failed count and data between StatisticsLogBean and
 * StatisticsLogDBBean, in both directions.
 */
package com.zenlelix.rocket.statisticslog

import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.statisticslog.storage.StatisticsLogDBBean

internal object StatisticsLogConverter {

    fun toDbBean(bean: StatisticsLogBean): StatisticsLogDBBean {
        val dbBean = StatisticsLogDBBean()
        // An id of 0 is not copied, so the db bean keeps whatever default id StatisticsLogDBBean
        // gives it.
        if (bean.id != 0L) {
            dbBean.id = bean.id
        }
        dbBean.logType = bean.logType
        dbBean.updateTime = bean.updateTime
        dbBean.failedCount = bean.failedCount
        // Null data is skipped, leaving the db bean's own default data in place.
        bean.data?.let {
            dbBean.data = it
        }
        return dbBean
    }

    fun toBean(dbBean: StatisticsLogDBBean): StatisticsLogBean {
        val bean = StatisticsLogBean()
        bean.id = dbBean.id
        bean.logType = dbBean.logType
        bean.updateTime = dbBean.updateTime
        bean.failedCount = dbBean.failedCount
        bean.data = dbBean.data
        return bean
    }

    /**
     * Converts each element in input order; an empty input gives an empty list.
     */
    fun toBeanList(dbList: List<StatisticsLogDBBean>): List<StatisticsLogBean> {
        val list = mutableListOf<StatisticsLogBean>()
        dbList.forEach {
            list.add(toBean(it))
        }
        return list
    }
}
