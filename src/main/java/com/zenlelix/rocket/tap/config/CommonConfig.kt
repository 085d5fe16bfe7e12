/*
 * Hooks into the app's module setup: when attached it starts GmsAssistant.observeChanges, and it
 * registers one lifecycle callback that keeps each activity's language in step with the locale
 * settings. The callback's create and resume hooks each wrap the activity in a fresh LocaleManager
 * and apply its language. The other hooks do nothing.
 */
package com.zenlelix.rocket.tap.config

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.commonlibrary.base.LocaleManager
import com.zenlelix.rocket.commonlibrary.base.LocaleUpdate
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms.GmsAssistant

class CommonConfig: AppModule {

    override fun registerActivityCallbacks(context: Context, lifecycleCallbacks: ArrayList<Application.ActivityLifecycleCallbacks>) {
        lifecycleCallbacks.add(ActivityCallbacks())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        GmsAssistant.observeChanges()
    }

    private class ActivityCallbacks: Application.ActivityLifecycleCallbacks {


        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // A new LocaleManager is built on every call, so nothing is kept between activities or
            // calls.
            val localeUpdate: LocaleUpdate = LocaleManager().also { it.wrapContext(activity) }
            localeUpdate.updateLanguage(activity)
        }

        override fun onActivityStarted(activity: Activity) {

        }

        /**
         * Applied again on each resume, not only on creation, so an activity coming back to the
         * front gets the current language reapplied.
         */
        override fun onActivityResumed(activity: Activity) {
            val localeUpdate: LocaleUpdate = LocaleManager().also { it.wrapContext(activity) }
            localeUpdate.updateLanguage(activity)
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }

}
