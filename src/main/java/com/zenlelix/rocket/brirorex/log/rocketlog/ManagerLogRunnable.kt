/*
 * Trims stored log rows: once the count reaches maxLogCount (3 without config), one row is
 * deleted, and any failure is ignored.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import android.os.Build
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase

internal object ManagerLogRunnable : Runnable {

    override fun run() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val logs = BriroRexDatabase.logDao.all()
                if (logs.size >= (BriroRex.config?.maxLogCount ?: 3)) {
                    // Only the last row that all() returns is removed, so with a limit of 3 and 5
                    // rows a run leaves 4.
                    logs.lastOrNull()?.let {
                        BriroRexDatabase.logDao.delete(it.id)
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }
}
