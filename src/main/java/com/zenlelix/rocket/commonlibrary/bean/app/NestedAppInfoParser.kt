/*
 * Builds AppInfo objects from a JSON array of wrapper objects by converting each element through
 * org.json and then handing the inner object's text to Gson.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import com.google.gson.JsonArray
import com.zenlelix.rocket.commonlibrary.bean.PagedResponse
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import org.json.JSONObject

/**
 * 从每个元素的 "app" 字段中解析 AppInfo
 */
class NestedAppInfoParser : PagedResponse<AppInfo>() {

  override fun parseItems(data: JsonArray?): List<AppInfo>? {
    var list: MutableList<AppInfo>? = null
    if (data != null && data.size() > 0) {
      list = ArrayList(data.size())
      for (i in 0 until data.size()) {
        try {
          // A non-object element, or a missing or non-object "app" entry, throws here, and only
          // that element is skipped.
          val info: AppInfo = GsonProvider.getGson().fromJson(JSONObject(data[i].toString()).getJSONObject("app").toString(), AppInfo::class.java)
          list.add(info)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    return list
  }
}
