package com.zenlelix.rocket.tap.app.datasource

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import tap.net.api.core.model.HttpMethod
import tap.net.api.core.request.TapRequest

/**
 * Sends all identifiers as one parameter, e.g. ["a","b"] becomes "a,b".
 */
class MiniMultiGetRequest(identifiers: List<String>) : TapRequest<AppInfoArrayParser>() {

    init {
        setMethod(HttpMethod.POST)
        setRequiresAuth(true)
        // No cache, so every call reaches the server.
        setCacheEnabled(false)
        setResponseType(AppInfoArrayParser::class.java)
        setPath("/app/v1/mini-multi-get")
        params["identifiers"] = identifiers.joinToString(",")
    }
}
