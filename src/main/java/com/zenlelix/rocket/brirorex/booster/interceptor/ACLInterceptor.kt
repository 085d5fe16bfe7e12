/*
 * Fills the request's aclFiles list with ACL file paths based on its AclMode, then passes control
 * on through the chain. The four fixed modes add one bundled ACL and proceed at once. Any other
 * mode first loads the default ACL, then loads the game ACL in a coroutine launched on the chain,
 * so the request can carry two paths. Both loaders reuse a local file when its stored version
 * matches the config and its MD5 checks out; otherwise they download it and record the version. On
 * this path only the game-ACL step calls chainProceed, sometimes with a LoadAclFailed error.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.acl.AclManager
import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.AclMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.service.BoosterStep
import com.zenlelix.rocket.brirorex.utils.Md5Util
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class ACLInterceptor : BoosterInterceptor {

    override val boosterStep: BoosterStep
        get() = BoosterStep.AclLoad

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("ACLInterceptor intercept start.")
        // A request already in error is forwarded unchanged, so later interceptors still run and
        // can report it.
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }
        chain.request.apply {
            // Cleared first so paths from an earlier pass over the same request do not pile up.
            aclFiles.clear()
            log("AclMode:${aclMode.name}")
            when (aclMode) {
                AclMode.Direct -> {
                    aclFiles.add(AclManager.getDirectOnlyAcl().absolutePath)
                    chainProceed(chain)
                }
                AclMode.HighSpeed -> {
                    aclFiles.add(AclManager.getHighSpeedOnlyAcl().absolutePath)
                    chainProceed(chain)
                }
                AclMode.BlackHouse -> {
                    aclFiles.add(AclManager.getBlackHouseOnlyAcl().absolutePath)
                    chainProceed(chain)
                }
                AclMode.Download -> {
                    aclFiles.add(AclManager.getDownloadOnlyAcl().absolutePath)
                    chainProceed(chain)
                }
                else -> {
                    // The callback is the only way the game-ACL step starts, so every outcome of
                    // loadDefaultAcl must call it.
                    loadDefaultAcl(this) {
                        chain.launch {
                            loadGameAcl(chain, this@apply)
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls callBack on every outcome it handles: missing config, a valid cached file, a missing
     * URL, a download error, a null result or success. A problem with the default ACL therefore
     * never stops the game ACL from loading.
     */
    suspend fun loadDefaultAcl(request: BoosterRequest, callBack: () -> Unit) {
        var needDownload = true
        val boosterConfigBean = request.configBean
        if (boosterConfigBean == null) {
            callBack()
            return
        }

        val currentVersion = AclManager.getDefaultAclVersion()
        val newVersion = boosterConfigBean
            .defaultAclFile
            ?.version
        // Example: stored "3" and config "3" with a matching MD5 reuses the file. A mismatched MD5
        // deletes it and falls through to download. A missing file also falls through, because
        // needDownload stays true.
        if (currentVersion == newVersion) {
            val aclFile = AclManager.getDefaultAcl()
            if (aclFile != null) {
                val fileMD5 = Md5Util.getFileMD5(aclFile)
                if (fileMD5 != boosterConfigBean.defaultAclFile?.fileMD5) {
                    aclFile.delete()
                } else {
                    needDownload = false
                    request.aclFiles.add(aclFile.absolutePath)
                    callBack()
                }
            }
        }

        // A cached file was accepted and the callback has already run, so there is nothing to
        // download.
        if (!needDownload) return
        if (boosterConfigBean.defaultAclFile?.downloadURL == null) {
            callBack()
            return
        }
        val url = boosterConfigBean.defaultAclFile?.downloadURL ?: return
        val filePath = AclManager.getDefaultAclFilePath()
        BoosterRepository.downloadFile(filePath, url)
            .catch {
                request.log("default acl 下载失败；url=$url;filePath=$filePath")
                callBack()
            }
            .collect {
                if (it == null) {
                    request.log("default acl 下载后文件路径为空")
                    callBack()
                } else {
                    // The version is saved only after a file arrives, so the next run compares
                    // against what is actually on disk.
                    AclManager.setDefaultAclVersion(boosterConfigBean.defaultAclFile?.version ?: "")
                    request.aclFiles.add(it.absolutePath)
                    callBack()
                }
            }
    }

    suspend fun loadGameAcl(chain: BoosterChain, request: BoosterRequest) {
        var needDownload = true
        // With no game bean, the id falls back to 0, so the version, file and directory lookups
        // all use id 0.
        val gameId = request.gameBean?.gameId ?: 0
        // 获取 BoosterConfigBean
        val boosterConfigBean = request.configBean
        if (boosterConfigBean == null) {
            // Without config, the chain proceeds with no game ACL and no error.
            chainProceed(chain)
            return
        }
        // 检查本地是否有对应版本的 Acl
        val currentVersion = AclManager.getGameAclVersion(gameId)
        val newVersion = boosterConfigBean.aclFile?.version
        if (currentVersion == newVersion) {
            val aclFile = AclManager.getGameAcl(gameId)
            if (aclFile != null) {
                val fileMD5 = Md5Util.getFileMD5(aclFile)
                if (fileMD5 != boosterConfigBean.aclFile?.fileMD5) {
                    aclFile.delete()
                } else {
                    needDownload = false
                    // 本地文件校验通过，直接使用本地文件
                    request.aclFiles.add(aclFile.absolutePath)
                    chainProceed(chain)
                }
            }
        }

        if (!needDownload) return
        // Unlike the default ACL, a missing game ACL URL is reported to the chain as
        // LoadAclFailed.
        if (boosterConfigBean.aclFile?.downloadURL == null) {
            chainProceed(
                chain,
                BoosterCoreError(
                    BoosterErrorType.LoadAclFailed,
                    "Acl 下载url为空"
                )
            )
            return
        }
        val url = boosterConfigBean.aclFile?.downloadURL ?: return
        val filePath = AclManager.getGameAclFilePath(gameId)
        // The per-game directory is created before the download so the target path can be written.
        AclManager.createGameAclDir(gameId)
        BoosterRepository.downloadFile(filePath, url)
            .catch {
                // A download failure is passed forward as a chain error instead of being thrown
                // out of the interceptor.
                chainProceed(
                    chain,
                    BoosterCoreError(
                        BoosterErrorType.LoadAclFailed,
                        "Acl 下载失败；url=$url;filePath=$filePath"
                    )
                )
            }
            .collect {
                if (it == null) {
                    chainProceed(
                        chain,
                        BoosterCoreError(
                            BoosterErrorType.LoadAclFailed,
                            "Acl 下载后文件路径为空"
                        )
                    )
                } else {
                    AclManager.setGameAclVersion(
                        gameId,
                        boosterConfigBean.aclFile?.version ?: ""
                    )
                    // The downloaded path is added after any default ACL path already in aclFiles.
                    request.aclFiles.add(it.absolutePath)
                    chainProceed(chain)
                }
            }
    }
}
