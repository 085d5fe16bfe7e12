/*
 * Keeps the items of moreData that match none of the last entries of newData, and tells the page
 * model to retry when nothing is left.
 */
package com.zenlelix.rocket.commonlibrary.net.list.utils

import com.zenlelix.rocket.commonlibrary.bean.Matchable
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel

object ListUtils {

    /**
     * Only Matchable items are checked; all others are kept. Without retry only the last 10 items
     * of newData are compared, so with 25 items only indexes 15 to 24; with retry all 25 are. An
     * empty result calls retryRequest and a non-empty one resetRetryCount, while the two early
     * returns call neither.
     */
    @JvmStatic
    fun excludeMatched(newData: MutableList<*>?, moreData: MutableList<*>?, model: PageModel<*, *>?, retry: Boolean = false): MutableList<Any?> {
        val result = mutableListOf<Any?>()
        if (moreData.isNullOrEmpty()) return result
        if (newData.isNullOrEmpty()) return moreData.toMutableList()

        moreData.forEach {
            var isMatched = false
            if (it is Matchable) {
                val loop = newData.size.coerceAtMost(if (retry) newData.size else 10)
                isMatched = newData.subList(newData.size - loop, newData.size).firstOrNull { item ->
                    it.matches(item as? Matchable)
                } != null
            }
            if (!isMatched) {
                result.add(it)
            }
        }

        if (result.isEmpty()) {
            model?.retryRequest()
        } else {
            model?.resetRetryCount()
        }
        return result
    }

}
