/*
 * Contract for a view that shows a network check: it receives NetworkResult data and a
 * NetCheckListener, shows notices and result summaries, and supports refresh, reset and release.
 */
package com.zenlelix.rocket.moudle.boost.features.netcheck.listener

import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.moudle.boost.features.netcheck.NetworkResult

interface NetCheckView {

    fun isChecking(): Boolean
    fun refresh()
    fun reset()
    fun release()
    fun setNetCheckInfo(info: NetworkResult)
    fun setListener(listener: NetCheckListener)

    fun showNotice(
        title: String,
        content: String?,
        action: String?
    )

    fun showResult(
        high: Boolean,
        lose: Boolean,
        gameBean: GameBean?,
        errorMsg: String? = null
    )
}
