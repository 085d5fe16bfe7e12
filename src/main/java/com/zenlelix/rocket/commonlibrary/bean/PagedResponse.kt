/*
 * Base for Gson-read paged results: total, next_page and the list kept as a raw JsonArray, which
 * subclasses turn into typed items through parseItems.
 */
package com.zenlelix.rocket.commonlibrary.bean

import com.google.gson.JsonArray
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class PagedResponse<T: Any> {
    @Expose
    @SerializedName("total")
    var total: Int = 0

    @Expose
    @SerializedName("list")
    private var list: JsonArray? = null

    @Expose
    @SerializedName("next_page")
    var nextPage: String? = null

    @Transient
    private var parsedList: List<T>? = null

    var cachedList: List<T>?
        get() {
            // Parsing runs only while nothing is cached, so a null from parseItems is tried again
            // on the next read.
            if (parsedList == null) {
                parsedList = parseItems(list)
            }
            return parsedList
        }
        set(value) {
            parsedList = value
        }

    protected abstract fun parseItems(array: JsonArray?): List<T>?
}
