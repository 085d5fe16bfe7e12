/*
 * Describes an authenticated POST to the mini-multi-get path whose identifiers parameter is the
 * list joined by commas, so [a, b] is sent as "a,b", with the reply parsed as AppInfoArrayParser.
 */
package com.zenlelix.rocket.tap.app.datasource

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import tap.net.api.core.HttpMethod
import tap.net.api.params.RequestParams

class MiniMultiGetRequest(identifiers: List<String>) : RequestParams<AppInfoArrayParser>() {

    init {
        setMethod(HttpMethod.POST)
        setNeedAuth(true)
        setParser(AppInfoArrayParser::class.java)
        setPath("/app/v1/mini-multi-get")
        getParams()["identifiers"] = identifiers.joinToString(",")
    }
}
