/*
 * Captures the generic List<BoosterNodeBean> type so Gson can deserialize node lists.
 */
package com.zenlelix.rocket.brirorex.service

import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean

internal class BoosterNodeListType : TypeToken<List<BoosterNodeBean>>()
