package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import tap.net.api.model.HttpMethod
import tap.net.api.request.TapRequest

class AppListRequest : TapRequest<AppInfoArrayParser>() {

    /**
     * Authenticated GET with caching off, so each fetch asks the server for the current list.
     */
    init {
        setMethod(HttpMethod.GET)
        setNeedOAuth(true)
        setNeedCache(false)
        setParserClass(AppInfoArrayParser::class.java)
        setPath("/assistant-tools/v1/list")
    }
}
