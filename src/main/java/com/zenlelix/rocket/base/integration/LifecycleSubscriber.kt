/*
 * Holds an optional lifecycle owner and one optional callback for each lifecycle event. The
 * builder block in subscribeLifecycle fills these in, and any callback left null is skipped.
 */
package com.zenlelix.rocket.base.integration

import androidx.lifecycle.LifecycleOwner

class LifecycleSubscriber {

  var lifecycleOwner: LifecycleOwner? = null

  var onCreate: (() -> Unit)? = null

  var onStart: (() -> Unit)? = null

  var onResume: (() -> Unit)? = null

  var onPause: (() -> Unit)? = null

  var onStop: (() -> Unit)? = null

  var onDestroy: (() -> Unit)? = null

}
