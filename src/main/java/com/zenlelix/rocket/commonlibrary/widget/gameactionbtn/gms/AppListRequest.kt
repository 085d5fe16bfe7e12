/*
 * Describes an authenticated GET request to the assistant-tools list endpoint, whose response is
 * parsed with AppInfoArrayParser.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import tap.net.api.core.HttpMethod
import tap.net.api.params.RequestParams

class AppListRequest : RequestParams<AppInfoArrayParser>() {

    init {
        setMethod(HttpMethod.GET)
        setNeedAuth(true)
        setParser(AppInfoArrayParser::class.java)
        setPath("/assistant-tools/v1/list")
    }
}
