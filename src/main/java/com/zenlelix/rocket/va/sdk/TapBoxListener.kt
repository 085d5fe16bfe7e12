/*
 * Defines callbacks for binding, install and uninstall events, each with an empty default body so
 * an implementer overrides only what it needs. ErrorCode separates a cancelled install from a
 * failed one.
 */
package com.zenlelix.rocket.va.sdk

interface TapBoxListener {
    enum class ErrorCode {
        Failed,
        Cancel
    }

    fun onInstallStarted(packageName: String) {}

    fun onInstalled(packageName: String) {}

    fun onUninstalled(packageName: String) {}

    fun onBound() {}

    fun onBindFailed(byInstall: Boolean, e: Throwable) {}

    fun onDisconnected() {}

    fun onInstallSucceeded(packageName: String) {}

    fun onInstallFailed(packageName: String, code: ErrorCode = ErrorCode.Failed) {}

    fun onConnected() {}
}
