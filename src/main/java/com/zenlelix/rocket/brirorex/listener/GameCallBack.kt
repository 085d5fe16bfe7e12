/*
 * Reports the result of a game lookup as a BoosterGameBean on success or as the Throwable on
 * failure.
 */
package com.zenlelix.rocket.brirorex.listener

import androidx.annotation.Keep
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean

@Keep
interface GameCallBack {
    fun onSuccess(game: BoosterGameBean)
    fun onError(error: Throwable)
}
