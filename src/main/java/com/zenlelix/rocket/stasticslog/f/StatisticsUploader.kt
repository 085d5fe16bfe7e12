/*
 * Declares how logs are sent, singly or as a list, each with an optional callback that reports
 * success or a Throwable along with the same bean or list.
 */
package com.zenlelix.rocket.stasticslog.f

import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean

interface StatisticsUploader {

    fun send(bean: StatisticsLogBean, callback: BeanCallback?)

    fun sendList(list: List<StatisticsLogBean>, callback: ListCallback?)

    fun cancelAll()


    interface BeanCallback {

        fun onSuccess(bean: StatisticsLogBean)

        fun onFailed(e: Throwable, bean: StatisticsLogBean)
    }

    interface ListCallback {

        fun onSuccess(list: List<StatisticsLogBean>)

        fun onFailed(e: Throwable, list: List<StatisticsLogBean>)
    }
}
