/*
 * Describes a GET to the simple-by-app feed path without user or device auth, parsed into
 * MessageInfoListParser; the init block sets method, auth flags, parser and path, and fillParams
 * adds the app id as app_id.
 */
package com.zenlelix.rocket.tap.message.api

import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import com.zenlelix.rocket.tap.message.bean.MessageInfoListParser
import tap.net.api.core.HttpMethod
import java.util.HashMap

class MessageListRequest(private val appId: Int = MessageApi.getAppId()) : PageParams<MessageInfoListParser>() {

    init {
        setMethod(HttpMethod.GET)
        setNeedAuth(false)
        setNeedDeviceAuth(false)
        setParser(MessageInfoListParser::class.java)
        setPath("/feed/v6/simple-by-app")
    }

    override fun fillParams(params: HashMap<String, String>) {
        params["app_id"] = appId.toString()
    }
}
