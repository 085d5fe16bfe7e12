/*
 * Contract for sending statistics logs, singly or in a batch, with a callback that receives the
 * bean or list on success and the error with it on failure, plus cancelAll.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.upload

import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean

interface IStatisticsLogUpload {


    interface LogUploadCallBack {
        fun onSuccess(bean: StatisticsLogBean)
        fun onFailed(throwable: Throwable, bean: StatisticsLogBean)
    }

    interface LogsUploadCallBack {
        fun onSuccess(list: List<StatisticsLogBean>)
        fun onFailed(throwable: Throwable, list: List<StatisticsLogBean>)
    }

    /**
     * 上报单个统计日志
     */
    fun uploadLog(bean: StatisticsLogBean, callBack: LogUploadCallBack)

    /**
     * 上报多个统计日志
     */
    fun uploadLogs(list: List<StatisticsLogBean>, callBack: LogsUploadCallBack)

    /**
     * 取消上报
     */
    fun cancelAll()
}
