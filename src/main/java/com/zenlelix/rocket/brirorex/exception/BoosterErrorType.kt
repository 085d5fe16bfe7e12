/*
 * Internal failure categories; BoosterCoreError.toBoosterError maps each one to a public
 * BoosterError, so a new entry needs a mapping there.
 */
package com.zenlelix.rocket.brirorex.exception

enum class BoosterErrorType {
    NoNetWork,
    LoadGameListError,
    VersionDisable,
    GameIdError,
    GameVerifyError,
    IdTokenError,
    UserOauthFailed,
    GetGameConfigFailed,
    LoadAclFailed,
    GetNodeListFailed,
    AuthNodeFailed,
    VPNNeedRestart,

    VPNError,
    TCLError,
    KickOut,
    SqueezeOut,
    VpnOnRevoke,
    AppUninstallError,
    Timeout,
    UserLock
}
