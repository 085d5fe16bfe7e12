package com.zenlelix.rocket.comm.ui.controller

import com.airbnb.epoxy.AsyncEpoxyController
import com.airbnb.epoxy.EpoxyController

/**
 * A simple implementation of [AsyncEpoxyController] that supports the asynchronous diffing
 * functionality of [AsyncEpoxyController] but also provides an easy-to-use DSL for
 * [buildModels].
 */
open class MvRxEpoxyController(
  val buildModelsCallback: EpoxyController.() -> Unit = {}
) : AsyncEpoxyController() {

  // Runs the callback given at construction; the default empty lambda builds no models.
  override fun buildModels() {
    buildModelsCallback()
  }
}
