// Stand-in for Kodein's AndroidX framework (kodein-di-framework-android-x 6.x), which no registry
// serves at the 6.x API: the core module for AndroidX apps, imported once.
package org.kodein.di.android.x

import android.app.Application
import org.kodein.di.Kodein
import org.kodein.di.android.androidCoreModule

fun androidXModule(app: Application) = Kodein.Module("androidXModule") {
    importOnce(androidCoreModule(app))
}
