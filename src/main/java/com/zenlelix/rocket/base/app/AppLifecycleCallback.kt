/*
 * Declares the hooks that modules use to hear application creation and termination.
 */
package com.zenlelix.rocket.base.app

import android.app.Application

interface AppLifecycleCallback {

    fun onAppCreated(context: Application)

    fun onAppTerminated(context: Application)
}
