package com.zenlelix.rocket.base.util2

import android.os.SystemClock

/**
 * Rejects a second click that comes too soon after the last accepted click, using one timestamp
 * shared by all callers.
 */
object ClickThrottle {

  private var lastClickTime: Long = 0

  /**
   * 默认500ms内不过第二次[SystemClock.elapsedRealtime]
   *
   * @see isFastClickWithin
   */
  @JvmStatic
  fun isFastClick(): Boolean {
    return isFastClickWithin(500)
  }

  /**
   * @return 判断时间间距是否在[within]ms内
   */
  @JvmStatic
  fun isFastClickWithin(within: Long): Boolean {
    val nowTime = SystemClock.elapsedRealtime()

    // Example with within = 500: if the last accepted click was at 1000 and now is 1300, the gap
    // is 300, so the click is fast. At 1600 the gap is 600, so it is accepted.
    val lastTime = nowTime - lastClickTime

    // A gap of 0 is not counted as fast.
    if (1 <= lastTime && within > lastTime) {
      // The timestamp is not updated here, so rejected clicks do not extend the window.
      return true
    }
    lastClickTime = nowTime
    return false
  }

}
