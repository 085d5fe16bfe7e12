/*
 * Obtains the OAID through the MSA identifier SDK and keeps it in the oaid field for later reads.
 * init starts the SDK only on Android N and newer; the listener's callback fills oaid
 * asynchronously, so readers may see null until it arrives.
 */
package com.zenlelix.rocket.user.account

import android.content.Context
import android.os.Build
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object OaidHelper {

  class OaidListener : IIdentifierListener {

    private fun initSdk(context: Context): Int {
      // Registers this listener with the SDK, which later reports back through OnSupport.
      return MdidSdkHelper.InitSdk(context, true,this)
    }

    override fun OnSupport(isSupport: Boolean, support: IdSupplier?) {
      // A null supplier or a non-String OAID leaves the stored value unchanged.
      support ?: return
      if (support.oaid is String) {
        oaid = support.oaid
      }
    }

    fun start(cxt: Context) {
      // Any exception thrown while starting the SDK is swallowed, leaving oaid null.
      runCatching {
        initSdk(cxt)
      }
    }
  }

  fun init(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return
    }

    OaidListener().start(context)
  }

  var oaid: String? = null

}
