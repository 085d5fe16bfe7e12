/*
 * Base fragment that ties an MvRx view to one Epoxy controller and to the application's Kodein
 * container. Each MvRx invalidate asks the controller to rebuild its models, and the fragment
 * lifecycle restores, saves and cancels the controller's work.
 */
package com.zenlelix.rocket.comm.ui.fragment

import android.os.Bundle
import com.airbnb.mvrx.MvRxView
import com.airbnb.mvrx.BaseMvRxFragment
import com.zenlelix.rocket.comm.ui.controller.MvRxEpoxyController
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware

/**
 * 附加了 Kodein 、 Epoxy 功能
 */
abstract class CommMvRxEpoxyFragment
  : BaseMvRxFragment(), MvRxView, KodeinAware {

  // 从 Application 获取 Kodein
  override val kodein: Kodein by lazy { (requireContext().applicationContext as KodeinAware).kodein }

  // Built on first access, which is onCreate at the latest, so a subclass must be able to create
  // its controller by then.
  private val controllerLazy: Lazy<MvRxEpoxyController> = lazy { createEpoxyController() }

  // Subclasses override this to supply a controller that builds their models.
  protected open fun createEpoxyController(): MvRxEpoxyController = MvRxEpoxyController()

  protected val epoxyController: MvRxEpoxyController
    get() = controllerLazy.value

  override fun invalidate() {
    epoxyController.requestModelBuild()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    epoxyController.onRestoreInstanceState(savedInstanceState)
  }

  override fun onDestroyView() {
    // Pending async builds are dropped before the view goes away.
    epoxyController.cancelPendingModelBuild()
    super.onDestroyView()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    epoxyController.onSaveInstanceState(outState)
  }
}
