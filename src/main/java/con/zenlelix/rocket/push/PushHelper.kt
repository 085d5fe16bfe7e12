/*
 * Holds empty hooks that push setup calls when the app and activities attach.
 */
package con.zenlelix.rocket.push

import android.app.Activity
import android.app.Application

object PushHelper {
    fun onAppAttached(context: Application) {}

    fun onActivityAttached(activity: Activity) {}
}
