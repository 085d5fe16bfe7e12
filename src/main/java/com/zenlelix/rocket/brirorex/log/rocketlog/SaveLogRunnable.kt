/*
 * Drains RocketLog's cache on the worker thread, merging each entry into the database row keyed by
 * its logId. An existing row is loaded and deleted, or a new one is made with the current
 * session's rocketTime. The entry is then appended to the row's logs list, success and disconnect
 * overwrite the flags only when given, and the row is added back.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogBean
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean
import java.io.PrintWriter
import java.io.StringWriter

internal object SaveLogRunnable : Runnable {

    override fun run() {
        // Makes saveLog skip queuing duplicate runs while this one drains.
        RocketLog.isSaving = true
        try {
            while (RocketLog.logCache.isNotEmpty()) {
                RocketLog.logCache.firstOrNull()?.let { tempBean ->
                    RocketLog.logCache.remove(tempBean)
                    var bean = BriroRexDatabase.logDao.get(tempBean.logId)
                    if (bean == null) {
                        bean = RocketLogDbBean(id = tempBean.logId, rocketTime = RocketLog.rocketTime, gameId = tempBean.gameId.toString())
                    } else {
                        BriroRexDatabase.logDao.delete(tempBean.logId)
                    }
                    
                    // A row stored with "0" takes this entry's gameId, so an id set later through
                    // updateGameId reaches rows created before it.
                    if (bean.gameId == "0") {
                        bean.gameId = tempBean.gameId.toString()
                    }

                    val logs = bean.logs.toMutableList()
                    // The timestamp is the save time, not the time addLog was called; error
                    // becomes its printed stack trace, or null.
                    logs.add(RocketLogBean(System.currentTimeMillis(), tempBean.log ?: "", tempBean.error?.let { val sw = StringWriter(); it.printStackTrace(PrintWriter(sw)); sw.toString() }))
                    bean.logs = logs
                    tempBean.success?.let { bean.success = if (it) 1 else 0 }
                    tempBean.disconnect?.let { bean.disconnect = if (it) 1 else 0 }

                    BriroRexDatabase.logDao.add(bean)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // This is reset even after an exception. Entries left in the cache, or added after the loop
        // ended, are saved by another run queued here.
        RocketLog.isSaving = false
        RocketLog.saveLog()
    }
}
