package com.zenlelix.rocket.moudle.mygame.viewmodle

import com.zenlelix.rocket.commonlibrary.bean.app.NestedAppInfoParser
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import j.m.a.a.c.b
import java.util.HashMap

/**
 * Paged GET of the current user's apps. The request needs a logged-in user.
 */
class UserAppListRequest: PageParams<NestedAppInfoParser>() {

    init {
        method = b.GET
        url = "/user-app/v2/by-me"
        isLoginRequired = true
        isPagingEnabled = true
        resultType = NestedAppInfoParser::class.java
    }

    /**
     * Only the sort key is added here, asking for the list ordered by update.
     */
    override fun fillParams(params: HashMap<String, String>) {
        params["sort"] = "updated"
    }
}
