/*
 * Starts BoosterAliveService only when its shared isRunning flag is false, so the check loop is
 * not started twice while the service lives.
 */
package com.zenlelix.rocket.brirorex.job

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi

object BoosterAliveJobManager {

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun startJob(context: Context) {
        if (BoosterAliveService.isRunning) {
            return
        }
        // Android's startService on a service that already exists does not create a second
        // instance; it only delivers the new intent.
        context.startService(Intent(context, BoosterAliveService::class.java))
    }

    private const val JOB_ID = 10001

}
