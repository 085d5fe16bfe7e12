// Stand-in for the device part of the native patch SDK (sdk.app.patch), which no registry serves:
// the device's ABIs and screen density, as the TapTap API's button-flag request sends them.
package sdk.app.patch

import android.content.res.Resources
import android.os.Build

object DeviceUtil {
    @JvmStatic
    fun getCPU(): String = Build.SUPPORTED_ABIS.joinToString(",")

    @JvmStatic
    fun getDPI(): String = Resources.getSystem().displayMetrics.densityDpi.toString()
}
