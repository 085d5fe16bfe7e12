/*
 * Describes the paged, authenticated GET request for the current user's own app list. init fixes
 * the method, path, auth flag and parser type, and fillParams adds the "updated" sort key to each
 * page's parameters.
 */
package com.zenlelix.rocket.moudle.mygame.viewmodle

import com.zenlelix.rocket.commonlibrary.bean.app.NestedAppInfoParser
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import tap.net.api.core.HttpMethod
import java.util.HashMap

class UserAppListRequest: PageParams<NestedAppInfoParser>() {

    init {
        setMethod(HttpMethod.GET)
        setPath("/user-app/v2/by-me")
        setNeedAuth(true)
        setParser(NestedAppInfoParser::class.java)
    }

    override fun fillParams(params: HashMap<String, String>) {
        params["sort"] = "updated"
    }
}
