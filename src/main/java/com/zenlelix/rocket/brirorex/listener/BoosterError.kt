/*
 * Lists the booster failure kinds, each with a fixed English message. A companion helper turns a
 * JSON string into a UserLockInfoBean carrying lock details.
 */
package com.zenlelix.rocket.brirorex.listener

import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils

@Keep
enum class BoosterError(val message: String) {
    VPNPermissionError("Has no vpn permission"),
    VPNNeedRestart("Vpn need restart"),
    VpnError("No vpn permission or created failed!"),
    OtherVpn("Vpn revoked by other vpn!"),
    VersionDisable("Version disable!"),
    IdTokenError("IdToken is empty!"),
    UserOauthFailed("Not a legitimate user!"),
    GameVerifyError("Game is not support!"),
    GetGameConfigFailed("Get booster config failed!"),
    LoadAclFailed("Download acl failed!"),
    GetNodeListFailed("Get node list failed!"),
    AuthNodeFailed("Auth node failed!"),
    AbnormalUser("User is abnormal!"),
    OtherDeviceLogin("User login on other device!"),
    BoosterInitError("Booster init error"),
    BoosterException("Booster exception"),
    BoosterProcessDied("Booster process died"),
    BoosterProcessNotInit("Booster process has not init"),
    BoosterTimeOut("Booster timeout"),
    TCLError("Tcl error"),
    AppUninstallError("App uninstall"),
    NoNetWork("No network"),
    LoadGameListError("Game list load error"),
    GameIdError("Game id error"),
    UserLock("User has ban");


    companion object{
        /**
         * Returns null for a null or empty message and for any exception thrown while parsing.
         * Callers therefore get a parsed bean or null, and this method never throws an exception
         * to them.
         */
        fun getUserLockInfo(message: String?):UserLockInfoBean? {
            return if (message != null && message.isNotEmpty()) {
                try {
                    GsonUtils.fromJson(message, UserLockInfoBean::class.java)
                } catch (e :Exception){
                    null
                }
            } else {
                null
            }
        }
    }
}
