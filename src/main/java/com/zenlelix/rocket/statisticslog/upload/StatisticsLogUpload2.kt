/*
 * Uploads statistics log entries, one at a time or in batches, on background coroutines. send and
 * sendList copy the beans' non-null data strings into a StatisticsLogReq and post it on
 * Dispatchers.IO. They report success or failure on the main thread, passing back the original
 * bean or list. Each launched job is tracked in pendingJobs so that cancelAll can stop uploads
 * that are still outstanding.
 */
package com.zenlelix.rocket.statisticslog.upload

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.stasticslog.bean.StatisticsLogBean
import com.zenlelix.rocket.stasticslog.f.StatisticsUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance
import retrofit2.HttpException
import retrofit2.Retrofit
import java.util.concurrent.CopyOnWriteArrayList

class StatisticsLogUpload2 : StatisticsUploader {

    // Retrofit comes from the application's Kodein container
    private val api by lazy {
        // This runs on the first use of api, so the Kodein container must already be set up before
        // the first upload.
        val retrofit: Retrofit by BaseApplication.instance.kodein.instance()
        retrofit.create(StatisticsLogApi::class.java)
    }

    /**
     * Every launched upload is kept here until it is done, so cancelAll can stop it.
     */
    private val pendingJobs = CopyOnWriteArrayList<Job>()

    /**
     * A job cancelled mid-request throws CancellationException, which the catch block turns into
     * an onFailed call. A job cancelled before it starts runs no callback.
     */
    override fun cancelAll() {
        for (job in pendingJobs) {
            job.cancel()
        }
        pendingJobs.clear()
    }

    override fun send(bean: StatisticsLogBean, callback: StatisticsUploader.BeanCallback?) {
        val content = ArrayList<String>()
        // A bean with null data sends nothing and never calls the callback.
        bean.data?.let {
            content.add(it)
            val job = GlobalScope.launch(Dispatchers.IO) {
                // Any exception thrown by the request, or an HTTP error status, is reported through
                // onFailed instead of escaping the coroutine.
                try {
                    // isSuccessful is false for any status outside 200–299. HttpException wraps
                    // the response, so onFailed can read the status code.
                    api.postLogs(StatisticsLogReq(content)).let { if (!it.isSuccessful) throw HttpException(it) }
                    // callbacks are delivered on the main thread
                    GlobalScope.launch(Dispatchers.Main) {
                        callback?.onSuccess(bean)
                    }
                } catch (e: Exception) {
                    GlobalScope.launch(Dispatchers.Main) {
                        callback?.onFailed(e, bean)
                    }
                }
            }
            // Finished jobs are dropped before each add; for example, after three completed sends
            // the list holds only the new job.
            pendingJobs.removeAll { it.isCompleted }
            pendingJobs.add(job)
        }
    }

    override fun sendList(list: List<StatisticsLogBean>, callback: StatisticsUploader.ListCallback?) {
        val content = ArrayList<String>()
        for (b in list) {
            b.data?.let {
                content.add(it)
            }
        }
        // Beans with null data are left out of the body but stay in the list handed to the
        // callbacks. If no bean has data, nothing is sent and no callback runs.
        if (content.isNotEmpty()) {
            val job = GlobalScope.launch(Dispatchers.IO) {
                try {
                    api.postLogs(StatisticsLogReq(content)).let { if (!it.isSuccessful) throw HttpException(it) }
                    GlobalScope.launch(Dispatchers.Main) {
                        callback?.onSuccess(list)
                    }
                } catch (e: Exception) {
                    GlobalScope.launch(Dispatchers.Main) {
                        callback?.onFailed(e, list)
                    }
                }
            }
            pendingJobs.removeAll { it.isCompleted }
            pendingJobs.add(job)
        }
    }
}
