/*
 * Parses the whole JSON array into GameOAuthStatus objects in a single Gson call.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.commonlibrary.bean.PagedResponse
import com.zenlelix.rocket.commonlibrary.network.GsonProvider

class GameOAuthStatusListParser : PagedResponse<GameOAuthStatus>() {

  override fun parseItems(data: JsonArray?): List<GameOAuthStatus>? {
    // Any exception becomes null, so one malformed element drops the entire list.
    return runCatching {
      GsonProvider.getGson()
        .fromJson<ArrayList<GameOAuthStatus>?>(data, object : TypeToken<ArrayList<GameOAuthStatus>>() {}.type)
    }.getOrNull()
  }
}
