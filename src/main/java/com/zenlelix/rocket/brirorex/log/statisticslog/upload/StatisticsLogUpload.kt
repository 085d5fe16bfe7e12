/*
 * Sends statistics log entries to the API's event endpoint on the IO dispatcher, either one bean
 * or a batch per request, and reports the result through callbacks posted to the main thread. A
 * non-successful HTTP response becomes an HttpException and is handled like any other failure.
 * Each upload job is kept in a shared list until it completes, so cancelAll can stop uploads still
 * running.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.upload

import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.brirorex.repository.api.ApiClientManager
import com.zenlelix.rocket.brirorex.repository.api.BriroRexApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.util.concurrent.CopyOnWriteArrayList

class StatisticsLogUpload : IStatisticsLogUpload {

    private val api by lazy { ApiClientManager.getRetrofitClient().create(BriroRexApi::class.java) }

    /**
     * The copy-on-write list lets completion handlers remove jobs from worker threads while
     * cancelAll is iterating.
     */
    private var jobList: MutableList<Job> = CopyOnWriteArrayList()

    override fun cancelAll() {
        jobList.forEach {
            it.cancel()
        }
        jobList.clear()
    }

    override fun uploadLog(bean: StatisticsLogBean, back: IStatisticsLogUpload.LogUploadCallBack) {
        val list = mutableListOf<String>()
        // A bean with null data is skipped: no job is launched and neither callback fires.
        bean.data?.let {
            list.add(it)
            val job = GlobalScope.launch(Dispatchers.IO) {
                // callbacks are delivered on the main thread
                try {
                    api.event(StatisticsLogReq(list)).let { if (!it.isSuccessful) throw HttpException(it) }
                    GlobalScope.launch(Dispatchers.Main) {
                        back?.onSuccess(bean)
                    }
                } catch (e: Exception) {
                    GlobalScope.launch(Dispatchers.Main) {
                        back?.onFailed(e, bean)
                    }
                }
            }
            jobList.add(job)
            // The job is added before this handler is registered, so an already finished job still
            // gets removed.
            job.invokeOnCompletion { jobList.remove(job) }
        }
    }

    override fun uploadLogs(list: List<StatisticsLogBean>, back: IStatisticsLogUpload.LogsUploadCallBack) {
        // Null-data beans are left out of the request, but both callbacks receive the full
        // original list.
        val logList = list.mapNotNull { it.data }
        if (logList.isEmpty()) return
        val job = GlobalScope.launch(Dispatchers.IO) {
            try {
                api.event(StatisticsLogReq(logList)).let { if (!it.isSuccessful) throw HttpException(it) }
                GlobalScope.launch(Dispatchers.Main) {
                    back?.onSuccess(list)
                }
            } catch (e: Exception) {
                GlobalScope.launch(Dispatchers.Main) {
                    back?.onFailed(e, list)
                }
            }
        }
        jobList.add(job)
        job.invokeOnCompletion { jobList.remove(job) }
    }
}
