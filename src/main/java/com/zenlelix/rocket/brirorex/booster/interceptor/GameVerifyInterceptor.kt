/*
 * Resolves which game a boost request refers to before later chain steps run. If the request
 * already carries an error, it is passed on unchanged. Otherwise a positive gameId is looked up
 * first, and a non-empty package name is used only when there is no such id. A found game is
 * stored on the request and its id is sent to RocketLog before the chain proceeds. A failed or
 * empty lookup proceeds with a BoosterCoreError instead.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.log.rocketlog.RocketLog
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.service.BoosterStep

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * 游戏校验
 * 根据游戏ID或者包名获取游戏信息
 */
internal class GameVerifyInterceptor: BoosterInterceptor {

    override val boosterStep: BoosterStep get() = BoosterStep.GameVerify

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("GameVerifyInterceptor intercept start.")
        // An earlier failure skips the lookup, but the chain still continues so that later steps
        // see the error.
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }
        val request = chain.request
        // A null gameId becomes 0 and falls through to the package branch. For example, gameId 5
        // wins even when a package name is also set.
        val gameId = request.gameId ?: 0
        val packageName = request.packageName
        if (gameId > 0) {
            BoosterRepository.getGameById(gameId)
                .catch { exception ->
                    if (chain.request.isWifiAvailability.not() && chain.request.isCellularAvailability.not()) {
                        // The failure counts as NoNetWork only when both the Wi-Fi and cellular
                        // flags are false. Any other failure counts as GameVerifyError.
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.NoNetWork, "BoosterRepository getGameById($gameId) error! no network!", exception))
                    } else {
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.GameVerifyError, "BoosterRepository.getGameById($gameId) error!", exception))
                    }
                }
                .collect { gameBeanModel ->
                    gameBeanModel?.let {
                        request.gameBean = gameBeanModel
                        RocketLog.updateGameId(gameBeanModel.gameId)
                        // This runs inside collect, once for each value the flow emits.
                        chainProceed(chain)
                    } ?: chainProceed(chain, BoosterCoreError(BoosterErrorType.GameVerifyError, "BoosterRepository.getGameById($gameId) is null"))
                }
        } else if (packageName?.isNotEmpty() == true) {
            BoosterRepository.getGameByPackageName(packageName)
                .catch { exception ->
                    if (chain.request.isWifiAvailability.not() && chain.request.isCellularAvailability.not()) {
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.NoNetWork, "BoosterRepository getGameByPackageName($packageName) error! no network!", exception))
                    } else {
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.GameVerifyError, "BoosterRepository.getGameByPackageName($packageName) error!", exception))
                    }
                }
                .collect { gameBeanModels ->
                    gameBeanModels?.firstOrNull()?.let {
                        request.gameBean = it
                        RocketLog.updateGameId(it.gameId)
                        chainProceed(chain)
                    } ?: chainProceed(chain, BoosterCoreError(BoosterErrorType.GameVerifyError, "BoosterRepository.getGameByPackageName($packageName) is null"))
                }
        } else {
            // For example, gameId 0 together with a null or empty packageName reaches this
            // GameIdError.
            chainProceed(chain, BoosterCoreError(BoosterErrorType.GameIdError, "gameId:$gameId or packageName:$packageName error!"))
        }
    }
}
