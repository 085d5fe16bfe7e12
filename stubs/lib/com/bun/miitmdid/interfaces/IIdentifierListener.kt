// Stand-in for the MSA device identifier SDK (a device service, not rebuilt here).
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, support: IdSupplier?)
}
