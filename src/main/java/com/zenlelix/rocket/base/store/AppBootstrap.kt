package com.zenlelix.rocket.base.store

import com.zenlelix.rocket.base.app.BaseApplication

/**
 * Reads BaseApplication.instance once each time an instance is constructed.
 */
open class AppBootstrap {
  // 仅访问一次Application实例
  init {
    BaseApplication.instance
  }
}
