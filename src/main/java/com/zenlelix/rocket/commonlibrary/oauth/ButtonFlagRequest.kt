package com.zenlelix.rocket.commonlibrary.oauth

import sdk.app.patch.DeviceUtil
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.display.DisplayInfo
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatusListParser
import tap.net.api.model.HttpMethod
import tap.net.api.request.ApiRequest

/**
 * POST request for the button flags of the given ids, sent as one comma-joined parameter.
 */
class ButtonFlagRequest(
    appIds: List<String>
) : ApiRequest<GameOAuthStatusListParser>() {
    init {
        setMethod(HttpMethod.POST)
        setAuthRequired(true)
        setResponseClass(GameOAuthStatusListParser::class.java)
        params["ids"] = appIds.joinToString(",")
        params["abi"] = DeviceUtil.getCPU()
        params["screen_densities"] = DeviceUtil.getDPI()
        params["device"] = DisplayInfo.getDeviceInfo()
        // Login state is read once at construction, so a request built before login keeps the
        // device path.
        if (AccountSession.getInstance().isLogin()) {
            setLoggedIn(true)
            setPath("/app/v1/button-flag")
        } else {
            setLoggedIn(false)
            setPath("/app/v1/button-flag-with-device")
        }
    }
}
