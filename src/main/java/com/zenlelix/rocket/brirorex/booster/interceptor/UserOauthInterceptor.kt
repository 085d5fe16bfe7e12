/*
 * Resolves the user token and user id for the booster chain's user-auth step, then continues the
 * chain through chainProceed, either plainly or with a BoosterCoreError. intercept skips the work
 * for a request already in error, or for a re-boost that already holds a token and id; otherwise
 * it asks the request's CoreUserTokenProvider for a token. When the provider gives a token but no
 * usable user id, userOauth exchanges that token through BoosterRepository for a token and id. An
 * empty token, or an ApiException from the exchange, leads to one forced refresh tracked by
 * hasRefreshToken before an error is reported.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.provider.CoreUserTokenProvider
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.repository.api.ApiClientManager
import com.zenlelix.rocket.brirorex.repository.api.ApiException
import com.zenlelix.rocket.brirorex.repository.api.UserOauthResponseBean
import com.zenlelix.rocket.brirorex.service.BoosterStep
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Handles BoosterStep.UserAuth; hasRefreshToken is set but never cleared in this class, so the
 * single forced refresh is counted per instance.
 */
internal class UserOauthInterceptor : BoosterInterceptor {

    // Set once a forced token refresh has been attempted, so it is only retried one time
    private var hasRefreshToken = false

    override val boosterStep: BoosterStep
        get() = BoosterStep.UserAuth

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("UserOauthInterceptor intercept start.")
        // An error from an earlier step is passed along unchanged and no token work is done.
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }
        val userToken = chain.request.userToken
        // A re-boost keeps its existing token and id only when the token is non-empty and userId
        // is non-null.
        if (chain.request.isReBooster && !userToken.isNullOrEmpty() && chain.request.userId != null) {
            chainProceed(chain)
            return
        }
        // Without a provider the step ends with IdTokenError, and the return keeps providerToken
        // from running.
        val userTokenProvider = chain.request.userTokenProvider ?: run {
            chainProceed(chain, BoosterCoreError(BoosterErrorType.IdTokenError, "UserTokenProvider or TokenAndIdProvider is null"))
            return
        }
        providerToken(
            forceRefresh = false,
            provider = userTokenProvider,
            chain = chain
        )
    }

    private suspend fun providerToken(
        forceRefresh: Boolean,
        provider: CoreUserTokenProvider,
        chain: BoosterChain
    ) {
        // Every branch of this callback continues the chain inside chain.launch rather than
        // calling chainProceed directly.
        provider.tokenProvider(forceRefresh) { token, userId ->
            if (!token.isNullOrEmpty()) {
                // A null or zero userId means the provider token alone is not enough, so it is
                // exchanged through userOauth; for example, userId 0L takes this path, while 42L
                // is stored directly below.
                if (userId == null || userId == 0L) {

                    // Succeeds only when both a token and a userId that parses as Long are
                    // present; for example, userId "123" gives 123, while "abc" gives null and
                    // ends with UserOauthFailed.
                    val success: (bean: UserOauthResponseBean?) -> Unit = success@{ bean ->
                        val tokenBean = bean?.token
                        val re = bean?.userInfo?.userId?.toLongOrNull()
                        if (tokenBean == null || re == null) {
                            chain.launch {
                                chainProceed(
                                    chain,
                                    BoosterCoreError(
                                        BoosterErrorType.UserOauthFailed,
                                        "Login success but token or userId is null"
                                    )
                                )
                            }
                            return@success
                        }
                        chain.request.userToken = tokenBean
                        chain.request.userId = re
                        // ApiClientManager.token is kept equal to the request's token.
                        ApiClientManager.token = chain.request.userToken
                        chain.launch {
                            chainProceed(chain)
                        }
                    }

                    // Picks the error type by connectivity: with Wi-Fi or cellular available it is
                    // UserOauthFailed with the message; otherwise it is NoNetWork carrying the
                    // throwable.
                    val failed: (Throwable) -> Unit = { throwable ->
                        chain.launch {
                            if (chain.request.isWifiAvailability || chain.request.isCellularAvailability) {
                                chainProceed(
                                    chain,
                                    BoosterCoreError(BoosterErrorType.UserOauthFailed, "UserOauthFailed ${throwable.message}")
                                )
                            } else {
                                chainProceed(
                                    chain,
                                    BoosterCoreError(BoosterErrorType.NoNetWork, "UserOauthFailed failed! no network!", throwable)
                                )
                            }
                        }
                    }

                    // The first call sets hasRefreshToken and asks the provider again with
                    // forceRefresh true; any later call goes to failed.
                    val tokenError: (Throwable) -> Unit = { throwable ->
                        if (hasRefreshToken) {
                            failed.invoke(throwable)
                        } else {
                            hasRefreshToken = true
                            chain.launch {
                                providerToken(true, provider, chain)
                            }
                        }
                    }

                    chain.launch {
                        userOauth(chain, token, success, failed, tokenError)
                    }
                } else {
                    chain.request.userToken = token
                    chain.request.userId = userId
                    ApiClientManager.token = chain.request.userToken
                    chain.launch {
                        chainProceed(chain)
                    }
                }
            } else {
                // An empty token with no network ends as NoNetWork without using up the forced
                // refresh.
                if (!chain.request.isWifiAvailability && !chain.request.isCellularAvailability) {
                    chain.launch {
                        chainProceed(
                            chain,
                            BoosterCoreError(BoosterErrorType.NoNetWork, "IdTokenError is empty! no network!")
                        )
                    }
                    return@tokenProvider
                }
                // Otherwise the first empty token triggers one forced refresh, and a second empty
                // result ends with IdTokenError.
                if (!hasRefreshToken) {
                    hasRefreshToken = true
                    chain.launch {
                        providerToken(true, provider, chain)
                    }
                } else {
                    chain.launch {
                        chainProceed(chain, BoosterCoreError(BoosterErrorType.IdTokenError, "IdTokenError is empty!"))
                    }
                }
            }
        }
    }

    private suspend fun userOauth(
        chain: BoosterChain,
        token: String,
        success: (UserOauthResponseBean) -> Unit,
        failed: (Throwable) -> Unit,
        tokenError: (Throwable) -> Unit
    ) {
        // Starts the exchange in a new chain coroutine, so userOauth returns before the result
        // arrives.
        chain.launch {
            BoosterRepository.userOauth(token).catch {
                // An ApiException clears the stored user token and goes through tokenError, so a
                // forced refresh can be tried; any other error goes straight to failed.
                if (it is ApiException) {
                    BoosterRepository.setUserToken(null)
                    tokenError.invoke(it)
                } else {
                    failed.invoke(it)
                }
            }.collect { result ->
                success.invoke(result)
            }
        }
    }
}
