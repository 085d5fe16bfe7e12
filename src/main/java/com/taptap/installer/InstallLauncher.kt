/*
 * Starts InstallDelegateActivity with either a single file path or a SplitApkSeries in the intent
 * extras, and exposes a fixed enabled flag and scale factor through getters.
 */
package com.taptap.installer

import android.content.Context
import android.content.Intent

import com.taptap.installer.activity.InstallDelegateActivity

class InstallLauncher {

  companion object {

    private var enabled = false
    private var scaleFaction = 1.5f

    fun isEnabled() = enabled

    fun getScaleFactor(): Float = scaleFaction

    fun launchWithPath(path: String?, ctx: Context) {
      val intent = Intent(ctx, InstallDelegateActivity::class.java)
      intent.putExtra("key-path", path)
      // NEW_TASK lets a non-Activity context, such as an application context, start the activity.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      ctx.startActivity(intent)
    }

    fun launchWithSeries(series: SplitApkSeries, ctx: Context) {
      val intent = Intent(ctx, InstallDelegateActivity::class.java)
      intent.putExtra("key-series", series)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      ctx.startActivity(intent)
    }
  }
}
