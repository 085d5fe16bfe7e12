/*
 * Describes a keyword search sent as a POST without user or device auth and parsed into
 * AppInfoArrayParser. keyword is mutable and fillParams reads its current value into kw, so a
 * later change applies if made before parameters are filled.
 */
package com.zenlelix.rocket.tap.search.api

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import tap.net.api.core.HttpMethod
import java.util.HashMap

class AppSearchRequest(keyword: String) : PageParams<AppInfoArrayParser>() {

    var keyword: String = keyword

    init {
        setMethod(HttpMethod.POST)
        setNeedAuth(false)
        setNeedDeviceAuth(false)
        setParser(AppInfoArrayParser::class.java)
        setPath("/app-search/v1/by-keyword")
    }

    override fun fillParams(params: HashMap<String, String>) {
        params["kw"] = keyword
    }
}
