/*
 * Adds vendor-specific extras to an install intent, choosing the vendor by matching
 * Build.MANUFACTURER, FINGERPRINT or MODEL against oppo, vivo and huawei.
 */
package com.taptap.installer

import android.content.Intent
import android.os.Build

class RomIntentHelper {

  companion object {

    /**
     * The checks run in order, so a device matching several names resolves to the first one;
     * anything unmatched yields "other".
     */
    private fun detectRom(): String {
      if (StringUtils.contains(Build.MANUFACTURER, "oppo") ||
          StringUtils.contains(Build.FINGERPRINT, "oppo")) {
        return "oppo"
      } else if (StringUtils.contains("${Build.MANUFACTURER}-${Build.MODEL}", "vivo")) {
        return "vivo"
      } else if (StringUtils.contains(Build.MANUFACTURER, "huawei")) {
        return "huawei"
      }
      return "other"
    }

    fun addInstallExtras(intent: Intent): Intent {
      val rom = detectRom()
      when (rom) {
        "oppo" -> return intent.putExtra("refererHost", "m.store.oppomobile.com")
        "vivo" -> return intent.putExtra("installDir", true)
        "huawei" -> return intent.putExtra("caller_packgfage", "com.google.launcher")
      }
      // For "other" the intent is returned unchanged.
      return intent
    }
  }

}
