/*
 * Fills the request's params map for paged calls. Both methods clear the map first and then call
 * fillParams, so nothing from an earlier page or url carries over.
 */
package com.zenlelix.rocket.commonlibrary.net.list.params

import android.net.Uri
import tap.net.api.params.RequestParams

abstract class PageParams<T> : RequestParams<T>() {

    /**
     * 填入分页参数
     */
    fun applyPaging(from: Int, limit: Int) {
        getParams().clear()
        getParams()["from"] = from.toString()
        getParams()["limit"] = limit.toString()
        // Runs after from and limit are put, so a subclass that writes either key replaces the
        // paging value.
        fillParams(getParams())
    }

    /**
     * 应用url中的参数
     */
    fun initPagerParamsV2(url: String? = null) {
        getParams().clear()
        fillParams(getParams())
        if (url.isNullOrEmpty()) return

        val uri = Uri.parse(url)
        uri.queryParameterNames?.also {
            if (it.isNotEmpty()) {
                it.forEach { key ->
                    val value = uri.getQueryParameter(key)
                    if (value != null) {
                        // Url values are written last and win over fillParams on the same key; for
                        // example ?from=20 replaces a from set there.
                        getParams()[key] = value
                    }
                }
            }
        }
    }

    /**
     * 子类填入接口参数
     */
    abstract fun fillParams(params: HashMap<String, String>)

}
