/*
 * Fetches the game's acceleration config at the BoosterStart step and hands control back to the
 * chain. It skips the request when an earlier step already failed, rejects a missing or
 * non-positive game id, and hashes the first signing certificate of the game's installed package
 * with MD5. The id and hash go to BoosterRepository.boosterStart. Flow failures become
 * BoosterCoreError types chosen by API errno or by network availability. A non-null result is
 * stored on request.configBean before the chain proceeds.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import android.content.pm.PackageManager
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.repository.api.ApiException
import com.zenlelix.rocket.brirorex.repository.api.Errno
import com.zenlelix.rocket.brirorex.service.BoosterStep
import java.security.MessageDigest
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * 获取游戏加速配置
 */
internal class BoosterConfigInterceptor : BoosterInterceptor {

    override val boosterStep: BoosterStep
        get() = BoosterStep.BoosterStart

    override suspend fun intercept(chain: BoosterChain) {
        val request = chain.request
        request.log("BoosterConfigInterceptor intercept start.")

        // Passing no new error calls chain.proceed(), so the existing error state travels on and
        // no config request is made.
        if (request.isError) {
            chainProceed(chain)
            return
        }

        // A null gameBean or gameId falls back to 0, which the check below rejects along with any
        // negative id.
        val gameId = request.gameBean?.gameId ?: 0L
        if (gameId <= 0) {
            chainProceed(chain, BoosterCoreError(BoosterErrorType.GameIdError, "BoosterConfigInterceptor gameId:$gameId error!"))
            return
        }

        // The hash is an empty string when it can't be computed, and that empty value is still
        // sent to boosterStart.
        val apkMd5 = getGameSignMd5(request.gameBean?.packageName)

        // catch only sees exceptions from the upstream flow; an exception thrown inside the
        // collect block below is not routed through it.
        BoosterRepository.boosterStart(gameId, apkMd5)
            .catch { throwable ->
                if (throwable is ApiException) {
                    val result = throwable.result
                    // Server rejections are split by errno: version disabled, user locked (errmsg
                    // is passed on as data), and anything else as a generic config failure.
                    when (result.errno) {
                        Errno.VERSION_DISABLE.value -> {
                            chainProceed(chain, BoosterCoreError(BoosterErrorType.VersionDisable, "GameId $gameId boosterStart get failed! version disable!", throwable))
                        }
                        Errno.USER_LOCK.value -> {
                            chainProceed(chain, BoosterCoreError(BoosterErrorType.UserLock, "GameId $gameId boosterStart get failed! user lock!", throwable, data = result.errmsg))
                        }
                        else -> {
                            chainProceed(chain, BoosterCoreError(BoosterErrorType.GetGameConfigFailed, "GameId $gameId boosterStart failed!", throwable))
                        }
                    }
                } else {
                    // For a non-API throwable, the reported error depends on connectivity: with
                    // Wi-Fi or cellular available it is a config failure, with neither it is
                    // NoNetWork.
                    if (chain.request.isWifiAvailability || chain.request.isCellularAvailability) {
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.GetGameConfigFailed, "GameId $gameId boosterStart failed!", throwable))
                    } else {
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.NoNetWork, "GameId $gameId boosterStart get failed! no network!", throwable))
                    }
                }
            }
            .collect {
                // A null emission is reported as GetGameConfigFailed instead of proceeding with
                // configBean unset.
                if (it == null) {
                    chainProceed(chain, BoosterCoreError(BoosterErrorType.GetGameConfigFailed, "GameId $gameId boosterStart result is null."))
                } else {
                    // configBean is assigned before chain.proceed() runs, so it is already in
                    // place when the chain continues.
                    request.configBean = it
                    chainProceed(chain)
                }
            }
    }

    // 获取游戏包签名 md5
    private fun getGameSignMd5(packageName: String?): String {
        // Any exception during package lookup or hashing, such as NameNotFoundException for a
        // package that isn't installed, is swallowed and yields "".
        try {
            if (packageName != null) {
                BriroRex.config?.application?.packageManager?.let { packageManager ->

                    val packages =
                        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    val signatures = packages?.signatures ?: emptyArray()
                    // Only the first signature is hashed; if there are none, the result is "".
                    if (signatures.isNotEmpty()) {
                        val messageDigest = MessageDigest.getInstance("MD5")
                        messageDigest.reset()
                        val hexString = StringBuffer()
                        messageDigest.update(signatures[0].toByteArray())
                        val md5Str = messageDigest.digest()
                        for (i in md5Str.indices) {
                            // Masking turns the signed byte into 0..255, so byte -1 becomes 255
                            // and hex "ff".
                            val tv = md5Str[i].toInt() and 0xff
                            // Single-digit values get a leading zero so each byte yields two
                            // characters: 10 gives "a", which becomes "0a". The 16-byte digest
                            // therefore gives 32 characters.
                            if (Integer.toHexString(tv).length == 1) {
                                hexString.append("0")
                                hexString.append(Integer.toHexString(tv))
                            } else {
                                hexString.append(Integer.toHexString(tv))
                            }
                        }
                        return hexString.toString()
                    }
                }
            }
        } catch (ignore: Exception) { }
        return ""
    }
}
