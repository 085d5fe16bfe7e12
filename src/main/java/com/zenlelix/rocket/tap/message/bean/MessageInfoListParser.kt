/*
 * Turns a paged response's items array into MessageInfo objects: the JsonArray is written back to
 * text, then parsed as a list with the shared Gson.
 */
package com.zenlelix.rocket.tap.message.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonArray
import com.zenlelix.rocket.commonlibrary.bean.PagedResponse
import com.zenlelix.rocket.commonlibrary.network.GsonProvider

class MessageInfoListParser : PagedResponse<MessageInfo>() {

    override fun parseItems(array: JsonArray?): List<MessageInfo> {
        return GsonProvider.getGson().fromJson(array.toString(), GsonUtils.getListType(MessageInfo::class.java))
    }

}
