/*
 * Maps a JSON array into AppInfo objects by parsing each element separately with the shared Gson
 * instance.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import com.google.gson.JsonArray
import com.zenlelix.rocket.commonlibrary.bean.PagedResponse
import com.zenlelix.rocket.commonlibrary.network.GsonProvider

class AppInfoArrayParser : PagedResponse<AppInfo>() {

  public override fun parseItems(data: JsonArray?): List<AppInfo>? {
    var list: MutableList<AppInfo>? = null
    // A null or empty array returns null, not an empty list, and an element that fails to parse is
    // logged and skipped.
    if (data != null && data.size() > 0) {
      list = ArrayList(data.size())
      for (i in 0 until data.size()) {
        try {
          val info: AppInfo = GsonProvider.getGson().fromJson(data[i].toString(), AppInfo::class.java)
          list.add(info)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    return list
  }
}
