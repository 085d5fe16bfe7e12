/*
 * Copies statistics log records between the upload bean and the database bean, one at a time or as
 * whole lists, carrying id, logType, updateTime, failedCount and data.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog

import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterStatisticsLogBean

object StatisticsLogBeanHelper {

    /**
     * 转换从数据库中获取的数据为上传需要的bean对象
     */
    internal fun coverFromDBBean(dbBean: BoosterStatisticsLogBean): StatisticsLogBean {
        // Starts from the no-arg constructor defaults and overwrites all five fields, so the
        // result mirrors the database row.
        return StatisticsLogBean().apply {
            this.id = dbBean.id
            this.logType = dbBean.logType
            this.updateTime = dbBean.updateTime
            this.failedCount = dbBean.failedCount
            this.data = dbBean.data
        }
    }

    /**
     * 转换从数据库中获取的数据为上传需要的bean对象
     */
    internal fun coverFromDBBeanList(dbList: List<BoosterStatisticsLogBean>): List<StatisticsLogBean> {
        // Keeps the input order; an empty list gives an empty result.
        val result = ArrayList<StatisticsLogBean>()
        dbList.forEach {
            result.add(coverFromDBBean(it))
        }
        return result
    }

    /**
     * 转换上传需要的bean对象为存入数据库的bean对象
     */
    internal fun coverToDBBean(bean: StatisticsLogBean): BoosterStatisticsLogBean {
        return BoosterStatisticsLogBean().apply {
            // An id of 0, the StatisticsLogBean default, is not copied, and the database bean
            // keeps its own default id.
            if (bean.id != 0L) {
                this.id = bean.id
            }

            this.logType = bean.logType

            this.updateTime = bean.updateTime

            this.failedCount = bean.failedCount

            // A null data leaves the database bean's default data in place instead of copying
            // null.
            bean.data?.let {
                this.data = it
            }
        }
    }

    /**
     * 转换上传需要的bean对象为存入数据库的bean对象
     */
    internal fun coverToDBBeanList(list: List<StatisticsLogBean>): List<BoosterStatisticsLogBean> {
        val result = ArrayList<BoosterStatisticsLogBean>()
        list.forEach {
            result.add(coverToDBBean(it))
        }
        return result
    }
}
