// Stand-in for the MSA device identifier SDK (a device service, not rebuilt here): this device has
// no identifier service, so the listener is told that the OAID is not supported.
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener

object MdidSdkHelper {
    /** The SDK's code for a device it does not support. */
    const val INIT_ERROR_DEVICE_NOSUPPORT = 1008612

    @JvmStatic
    fun InitSdk(context: Context, logEnabled: Boolean, listener: IIdentifierListener): Int {
        listener.OnSupport(false, null)
        return INIT_ERROR_DEVICE_NOSUPPORT
    }
}
