/*
 * A booster-chain step reports its BoosterStep, and its intercept calls chainProceed, which goes
 * to chain.onError when given an error and to chain.proceed otherwise.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.service.BoosterStep

internal interface BoosterInterceptor {

    suspend fun chainProceed(chain: BoosterChain, coreError: BoosterCoreError? = null) {
        if (coreError != null) {
            chain.onError(coreError)
        } else {
            chain.proceed()
        }
    }

    val boosterStep: BoosterStep

    suspend fun intercept(chain: BoosterChain)

}
