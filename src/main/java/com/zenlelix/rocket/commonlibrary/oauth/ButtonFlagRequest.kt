/*
 * Builds a POST request for the button-flag status of a batch of app ids, parsed by
 * GameOAuthStatusListParser, with the path and user auth chosen by login state.
 */
package com.zenlelix.rocket.commonlibrary.oauth

import sdk.app.patch.DeviceUtil
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.display.DisplayInfo
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatusListParser
import tap.net.api.core.HttpMethod
import tap.net.api.params.RequestParams

class ButtonFlagRequest(
    appIds: List<String>
) : RequestParams<GameOAuthStatusListParser>() {
    init {
        setMethod(HttpMethod.POST)
        setNeedDeviceAuth(true)
        setParser(GameOAuthStatusListParser::class.java)
        // Ids go as one comma-separated value, e.g. ids 1 and 2 become "1,2".
        getParams()["ids"] = appIds.joinToString(",")
        getParams()["abi"] = DeviceUtil.getCPU()
        getParams()["screen_densities"] = DeviceUtil.getDPI()
        getParams()["device"] = DisplayInfo.getDeviceInfo()
        // Device auth is always on; logged-in users also send user auth.
        if (AccountSession.getInstance().isLogin()) {
            setNeedAuth(true)
            setPath("/app/v1/button-flag")
        } else {
            setNeedAuth(false)
            setPath("/app/v1/button-flag-with-device")
        }
    }
}
