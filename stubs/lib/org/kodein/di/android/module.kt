// Stand-in for Kodein's Android framework (kodein-di-framework-android-core 6.x), which no registry
// serves at the 6.x API: the module that binds the Android application.
package org.kodein.di.android

import android.app.Application
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

fun androidCoreModule(app: Application) = Kodein.Module("androidCoreModule") {
    bind<Application>() with instance(app)
}
