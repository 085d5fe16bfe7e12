/*
 * Runs the builder block on a new subscriber, then attaches one observer to the owner's lifecycle.
 * The observer forwards each lifecycle event to the matching callback.
 */
package com.zenlelix.rocket.base.integration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

fun subscribeLifecycle(
  lifecycleOwner: LifecycleOwner,
  init: LifecycleSubscriber.() -> Unit
) {
  val subscriber = LifecycleSubscriber().apply { this.lifecycleOwner = lifecycleOwner }
  // The owner is set before init runs. If the block sets it to null, no observer is attached.
  subscriber.init()
  // The observer captures the subscriber and reads each callback only when its event fires, so a
  // callback reassigned after init still takes effect.
  subscriber.lifecycleOwner?.lifecycle?.addObserver(@Suppress("UNUSED") object : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
      subscriber.onCreate?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
      subscriber.onStart?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
      subscriber.onResume?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
      subscriber.onPause?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
      subscriber.onStop?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
      subscriber.onDestroy?.invoke()
    }
  })
}
