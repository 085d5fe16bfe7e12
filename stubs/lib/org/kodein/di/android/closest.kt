// Stand-in for Kodein's Android framework (kodein-di-framework-android-core/-x 6.x), which no
// registry serves at the 6.x API that kodein-di-generic-jvm 6.5.5 (the real core) needs: finds the
// container of the closest Context around an Android component.
package org.kodein.di.android

import android.content.Context
import android.content.ContextWrapper
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import kotlin.reflect.KProperty

interface KodeinPropertyDelegateProvider<in T> {
    operator fun provideDelegate(thisRef: T, property: KProperty<*>?): Lazy<Kodein>
}

/** The container of the nearest Context that wraps thisRef and is KodeinAware, else the application's. */
fun closestKodein(): KodeinPropertyDelegateProvider<Context> = object : KodeinPropertyDelegateProvider<Context> {
    override fun provideDelegate(thisRef: Context, property: KProperty<*>?): Lazy<Kodein> = lazy {
        var context: Context? = (thisRef as? ContextWrapper)?.baseContext
        while (context != null && context !is KodeinAware) {
            context = (context as? ContextWrapper)?.baseContext
        }
        ((context ?: thisRef.applicationContext) as KodeinAware).kodein
    }
}
