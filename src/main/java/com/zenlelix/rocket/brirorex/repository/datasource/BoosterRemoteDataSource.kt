/*
 * Wraps the Retrofit service into suspend calls for region, game, auth, status, play-time and
 * start requests, and all but getIpLoc return a Flow. Seven of them pass a request lambda to
 * ApiCoroutinesHandler.commRequestHandler with delayTime 800 and a per-call handlerError choice.
 * downloadFile instead builds its own flow, streams the response body into a file on the IO
 * dispatcher and emits that file or null. The only shared state is the lazily built api proxy and
 * the cached AES check, each computed once on first use.
 */
package com.zenlelix.rocket.brirorex.repository.datasource

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.repository.api.ApiClientManager
import com.zenlelix.rocket.brirorex.repository.api.ApiCoroutinesHandler
import com.zenlelix.rocket.brirorex.repository.api.BaseListResponse
import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthReqBean
import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthResponseBean
import com.zenlelix.rocket.brirorex.repository.api.BoosterStartBean
import com.zenlelix.rocket.brirorex.repository.api.BoosterStartReqBean
import com.zenlelix.rocket.brirorex.repository.api.BoosterStatusReportReqBean
import com.zenlelix.rocket.brirorex.repository.api.GameLifeAddReqBean
import com.zenlelix.rocket.brirorex.repository.api.LocBean
import com.zenlelix.rocket.brirorex.repository.api.ResponseGames
import com.zenlelix.rocket.brirorex.repository.api.BriroRexApi
import com.zenlelix.rocket.brirorex.repository.api.UserOauthReqBean
import com.zenlelix.rocket.brirorex.repository.api.UserOauthResponseBean

import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BoosterRemoteDataSource() {

    /**
     * Created on first access, so no Retrofit client is needed until a request is made; every
     * later call reuses this proxy.
     */
    private val api: BriroRexApi by lazy {
        ApiClientManager.getRetrofitClient().create(BriroRexApi::class.java)
    }

    /**
     * 判断当前cpu是否支持 AES指令集
     */
    private val isSupportAes: Boolean by lazy {
        var result = false
        // Any failure reading /proc/cpuinfo leaves result false, so boosterAuth then offers only
        // CHACHA20; the test is a plain substring match on the lower-cased text.
        try {
            val fileReader = FileReader("/proc/cpuinfo")
            result = fileReader.use { it.readText() }.toLowerCase(Locale.getDefault()).contains("aes")
        } catch (e: Exception) {
        }
        result
    }

    suspend fun getIpLoc(): LocBean? {
        // Yields null when the response has no body, which for Retrofit includes every
        // unsuccessful status.
        return api.myloc().body()
    }

    suspend fun getRegionList(lang: String, gameId: Long): Flow<BaseListResponse<BoosterNodeBean>> {
        return ApiCoroutinesHandler.commRequestHandler(
            { api.getRegionList(lang, gameId) },
            handlerError = false,
            delayTime = 800L
        )
    }

    suspend fun getGameList(
        lang: String,
        version: String,
        showError: Boolean = false
    ): Flow<ResponseGames> {
        // The API takes version before lang, the reverse of this method's parameter order;
        // showError is forwarded as handlerError and defaults to false.
        return ApiCoroutinesHandler.commRequestHandler(
            { api.getGameList(version, lang) },
            handlerError = showError,
            delayTime = 800L
        )
    }


    suspend fun userOauth(token: String): Flow<UserOauthResponseBean> {
        return ApiCoroutinesHandler.commRequestHandler({
            api.userOauth(
                UserOauthReqBean(token)
            )
        }, handlerError = false, delayTime = 800L)
    }

    suspend fun boosterAuth(
        gameId: Long, regionId: String, modes: List<String>
    ): Flow<BoosterAuthResponseBean> {
        // Builds the comma-separated cipher list sent as arch: "CHACHA20" everywhere, or
        // "CHACHA20,AES" when cpuinfo mentions aes. The first call triggers the cached file read.
        var arch = "CHACHA20"
        if (isSupportAes) {
            arch += ",AES"
        }
        return ApiCoroutinesHandler.commRequestHandler({
            api.boosterAuth(
                BoosterAuthReqBean(gameId, modes, regionId, arch)
            )
        }, handlerError = false, delayTime = 800L)
    }

    suspend fun boosterStatusReport(
        gameId: Long,
        status: BoosterStatusReportReqBean.BoosterStatus,
        nodeID: String? = null,
        nodeInfo: String? = null,
        failedType: String? = null,
    ): Flow<Unit> {
        // status travels as its enum constant name, and the three optional fields default to null;
        // this call passes handlerError = true, unlike the auth and start calls.
        return ApiCoroutinesHandler.commRequestHandler({
            api.boosterStatusReport(
                BoosterStatusReportReqBean(gameId, status.name, nodeID, nodeInfo, failedType)
            )
        }, handlerError = true, delayTime = 800L)

    }

    suspend fun addGameTime(
        gameId: Long,
        times: Int,
        nodeId: String,
    ): Flow<Unit> {
        // handlerError is omitted here, so commRequestHandler's own default applies.
        return ApiCoroutinesHandler.commRequestHandler({
            api.lifeAdd(
                GameLifeAddReqBean(gameId, times, nodeId)
            )
        }, delayTime = 800L)

    }

    suspend fun boosterStart(gameId: Long, gameSign: String): Flow<BoosterStartBean> {
        return ApiCoroutinesHandler.commRequestHandler({
            api.boosterStart(
                BoosterStartReqBean(gameId, gameSign)
            )
        }, handlerError = false, delayTime = 800L)

    }

    suspend fun downloadFile(filePath: String, url: String): Flow<File?> {
        // Emits exactly once: null for an unsuccessful or bodiless response or an exception while
        // writing, otherwise the file if it exists afterwards.
        return flow {
            val response = api.downloadFile(url)
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                emit(null)
            } else {
                body.let {
                    var input: InputStream? = null
                    var autLoad: OutputStream? = null
                    val outFile = File(filePath)
                    try {
                        // The old file is deleted first so createNewFile can succeed and the
                        // download replaces earlier content.
                        if (outFile.exists()) {
                            outFile.delete()
                        }
                        if (outFile.createNewFile()) {
                            input = it.byteStream()
                            autLoad = FileOutputStream(outFile)
                            // Copies up to 1024 bytes per read until read returns -1; a 2500-byte
                            // body could arrive as writes of 1024, 1024 and 452 bytes.
                            val bufferAut = ByteArray(1024)
                            var read = input.read(bufferAut)
                            while (read != -1) {
                                autLoad.write(bufferAut, 0, read)
                                read = input.read(bufferAut)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emit(null)
                        // Leaving the let block skips the existence check below, so the error path
                        // emits null only once; the finally block still closes both streams.
                        return@let
                    } finally {
                        input?.close()
                        autLoad?.close()
                    }
                    // Reached only after both streams are closed, so all copied bytes have gone
                    // through the output stream.
                    if (outFile.exists()) {
                        emit(outFile)
                    } else {
                        emit(null)
                    }
                }
            }
        }.flowOn(Dispatchers.IO)
    }
}
