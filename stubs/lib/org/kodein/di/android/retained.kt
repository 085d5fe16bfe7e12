// Stand-in for Kodein's AndroidX framework (kodein-di-framework-android-x 6.x), which no registry
// serves at the 6.x API: an activity's container, built on first use and kept across configuration
// changes in the activity's ViewModelStore.
package org.kodein.di.android

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.Kodein

class RetainedKodeinHolder : ViewModel() {
    var kodein: Kodein? = null
}

fun FragmentActivity.retainedKodein(allowSilentOverride: Boolean = false, init: Kodein.MainBuilder.() -> Unit): Lazy<Kodein> = lazy {
    val holder = ViewModelProvider(this).get(RetainedKodeinHolder::class.java)
    holder.kodein ?: Kodein(allowSilentOverride, init).also { holder.kodein = it }
}
