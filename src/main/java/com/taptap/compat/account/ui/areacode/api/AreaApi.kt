/*
 * Fetches the supported phone regions with a GET request and parses the reply as AreaDataBean.
 */
package com.taptap.compat.account.ui.areacode.api

import com.taptap.compat.account.ui.areacode.bean.AreaDataBean
import tap.net.api.TapApiManager

object AreaApi {

    public suspend fun getSupportedRegions() = TapApiManager.instance.get("/phone/v1/supported-regions", emptyMap(), AreaDataBean::class.java)
}
