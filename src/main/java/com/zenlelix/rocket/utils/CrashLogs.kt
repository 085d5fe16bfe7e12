/*
 * Lists the files in the crashlog directory under the app's internal files directory.
 */
package com.zenlelix.rocket.utils

import com.zenlelix.rocket.base.app.BaseApplication
import java.io.File

object CrashLogs {
    /**
     * Resolved once on first use of CrashLogs, so BaseApplication.INSTANCE must already be set by
     * then.
     */
    private val crashLogPath = "${BaseApplication.INSTANCE.filesDir.absolutePath}/crashlog"

    fun listCrashLogs(): List<File> {
        val file = File(crashLogPath)
        return if (file.exists()) {
            // listFiles gives null for a non-directory or unreadable path, which becomes an empty
            // list.
            file.listFiles()?.asList() ?: emptyList()
        } else {
            emptyList()
        }
    }
}
