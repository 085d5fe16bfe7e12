/*
 * Initializes the AppsFlyer SDK for the given application and then starts tracking. The SDK gets a
 * conversion listener whose callbacks take no action on the data or errors they receive. The
 * listener and initializer live in the companion object, so initAppsFlyer is called on the class
 * without an instance.
 */
package com.zenlelix.rocket.utils

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

class AppsFlyerHelper {
    companion object {
        class AppsFlyerListener : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                for (key in conversionData.keys) {
                }
            }

            override fun onAppOpenAttribution(conversionData: Map<String, String>) {
            }

            override fun onAttributionFailure(errorMessage: String) {
            }

            override fun onConversionDataFail(errorMessage: String) {
            }
        }

        fun initAppsFlyer(application: Application) {
            val afKey = "YOUR_APPSFLYER_DEV_KEY"
            val conversionDataListener: AppsFlyerConversionListener =
                AppsFlyerListener()
            AppsFlyerLib.getInstance().init(
                afKey,
                conversionDataListener,
                application
            )
            // Tracking starts only after init has handed the SDK its key and listener.
            AppsFlyerLib.getInstance().startTracking(application)
        }
    }
}
