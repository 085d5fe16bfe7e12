/*
 * Carries an internal booster failure with its category plus optional log text, cause, payload and
 * numeric code. toBoosterError maps the category to the public BoosterError value, keeping
 * internal types apart from what callers receive.
 */
package com.zenlelix.rocket.brirorex.exception

import com.zenlelix.rocket.brirorex.listener.BoosterError

class BoosterCoreError(
    val type: BoosterErrorType,
    val log: String? = null,
    val exception: Throwable? = null,
    val data: String? = null,
    val code: Int? = null,
    var isInterrupt: Boolean = false,
) {
    /**
     * Exhaustive when with no else branch, so a new BoosterErrorType fails compilation until it is
     * mapped here. Most names carry over, but some change, e.g. VpnOnRevoke becomes OtherVpn and
     * SqueezeOut becomes OtherDeviceLogin.
     */
    fun toBoosterError() = when (type) {
        BoosterErrorType.NoNetWork -> BoosterError.NoNetWork
        BoosterErrorType.GameIdError -> BoosterError.GameIdError
        BoosterErrorType.VersionDisable -> BoosterError.VersionDisable
        BoosterErrorType.UserOauthFailed -> BoosterError.UserOauthFailed
        BoosterErrorType.IdTokenError -> BoosterError.IdTokenError
        BoosterErrorType.LoadGameListError -> BoosterError.LoadGameListError
        BoosterErrorType.GetGameConfigFailed -> BoosterError.GetGameConfigFailed
        BoosterErrorType.GameVerifyError -> BoosterError.GameVerifyError
        BoosterErrorType.VPNError -> BoosterError.VpnError
        BoosterErrorType.VpnOnRevoke -> BoosterError.OtherVpn
        BoosterErrorType.UserLock -> BoosterError.UserLock
        BoosterErrorType.KickOut -> BoosterError.AbnormalUser
        BoosterErrorType.SqueezeOut -> BoosterError.OtherDeviceLogin
        BoosterErrorType.VPNNeedRestart -> BoosterError.VPNNeedRestart
        BoosterErrorType.LoadAclFailed -> BoosterError.LoadAclFailed
        BoosterErrorType.GetNodeListFailed -> BoosterError.GetNodeListFailed
        BoosterErrorType.AuthNodeFailed -> BoosterError.AuthNodeFailed
        BoosterErrorType.TCLError -> BoosterError.TCLError
        BoosterErrorType.AppUninstallError -> BoosterError.AppUninstallError
        BoosterErrorType.Timeout -> BoosterError.BoosterTimeOut
    }
}
