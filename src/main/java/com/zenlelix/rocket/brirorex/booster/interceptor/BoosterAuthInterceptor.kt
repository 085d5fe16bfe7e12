/*
 * Picks and authorizes a boost node for a request, then hands the request on down the chain.
 * `intercept` first reads the request's ACL files through `checkNeedAuthBoosterServer`, which sets
 * three mode flags and from them the `authModes` list. It then tries nodes in the order
 * `getNextNode` gives, checking each with `checkNodeCanUse` and `auth`. The first node that passes
 * is stored on the request; if none pass, an error is sent on instead. The flags, the tried-node
 * list and the success state are fields of the instance and are shared by all these methods.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthResponseBean
import com.zenlelix.rocket.brirorex.service.BoosterStep
import java.io.File
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class BoosterAuthInterceptor : BoosterInterceptor {

    /**
     * Nodes already handed out by getNextNode, so each node is tried at most once and the retry
     * loop in intercept ends.
     */
    private var hasTriedNodes: MutableList<BoosterNodeBean> = mutableListOf()

    private var isNeedAuthHighSpeed = false

    private var isNeedAuthDownload = false

    private var isNeedAuthBlackHouse = false

    override val boosterStep: BoosterStep
        get() = BoosterStep.BoosterNode

    /**
     * Mode names sent to the auth call; these are the mixed-case forms checked against node.modes,
     * not the upper-case file values.
     */
    private val authModes = mutableListOf<String>()

    private var authResponse: BoosterAuthResponseBean? = null

    override suspend fun intercept(chain: BoosterChain) {
        val request = chain.request
        request.log("BoosterNodeInterceptor intercept start.")
        // A request that already failed upstream is passed on unchanged, without any node work.
        if (request.isError) {
            chainProceed(chain)
            return
        }
        val nodeList = request.nodeList
        if (nodeList.isNullOrEmpty()) {
            request.log("Node list is empty!")
            val error = BoosterCoreError(
                type = BoosterErrorType.AuthNodeFailed,
                log = "getCanUserNodes is empty!"
            )
            chainProceed(chain, error)
            return
        }
        checkNeedAuthBoosterServer(request.aclFiles)
        // Re-enables every node first, because nodes that fail below are marked disabled with
        // delay 999.
        nodeList.forEach { it.enable = true }
        if (isNeedAuthBlackHouse) {
            authModes.add("BlackHouse")
        }
        if (isNeedAuthHighSpeed) {
            authModes.add("HighSpeed")
        }
        if (isNeedAuthDownload) {
            authModes.add("Download")
        }

        // When the ACL files ask for no mode, no auth call is made: the last node is used at once
        // and the loop below is skipped.
        if (!isNeedAuthBlackHouse && !isNeedAuthDownload && !isNeedAuthHighSpeed) {
            isSuccess = true
            currentNode = nodeList.last()
        }

        var canUseNodeName: String? = null
        request.gameBean?.gameId?.let {
            canUseNodeName = BoosterRepository.getGameNode(it)
        }
        // A saved node name that is missing from the current list is dropped from the repository,
        // and the user is told.
        if (canUseNodeName != null) {
            val canUse = nodeList.find { it.name == canUseNodeName } != null
            if (!canUse) {
                request.onTips(BoosterTips.UserNodeCantUse)
                request.gameBean?.gameId?.let {
                    BoosterRepository.deleteGameNode(it)
                }
            }
        }
        // Ends either on the first node that authorizes or when getNextNode returns null after
        // every node has been tried.
        while (!isSuccess) {
            currentNode = getNextNode(nodeList, canUseNodeName)
            if (currentNode == null) {
                break
            }
            authNode(request, currentNode!!)
            if (!isSuccess) {
                // The stored node is deleted only if it still matches the one that failed, so a
                // newer saved value is left alone.
                if (canUseNodeName != null && currentNode?.name == canUseNodeName) {
                    request.gameBean?.gameId?.let {
                        if (BoosterRepository.getGameNode(it) == currentNode?.name) {
                            BoosterRepository.deleteGameNode(it)
                        }
                    }
                    request.onTips(BoosterTips.UserNodeCantUse)
                }
                request.log("${currentNode?.title} node can not use!")
                currentNode?.enable = false
                currentNode?.delay = 999
            }
        }
        if (isSuccess) {
            if (canUseNodeName != null && currentNode?.name == canUseNodeName) {
                request.log("Use user selected node ${currentNode?.title}!")
            }
            currentNode?.isBooster = true
            request.boosterNode = currentNode
            request.authResponseBean = authResponse
            chainProceed(chain)
        } else {
            val error = BoosterCoreError(
                type = BoosterErrorType.AuthNodeFailed,
                log = "all node can not use!"
            )
            chainProceed(chain, error)
        }
    }

    /**
     * Files that do not exist are skipped. Each line is split on commas: with three or more fields
     * the third is the type, and with exactly two the second is. For example, "a,b,HIGHSPEED" and
     * "a,HIGHSPEED" both set the high-speed flag, while a line with one field sets nothing. The
     * scan returns early once all three flags are set.
     */
    private fun checkNeedAuthBoosterServer(paths: List<String>) {
        paths.forEach { path ->
            val file = File(path)
            if (file.exists()) {
                val lines = file.readLines()
                lines.forEach { line ->
                    line.split(",").let {
                        if (it.size > 2) {
                            it.getOrNull(2)?.let {
                                if (it == BOOSTER_SERVER_TYPE_HIGHSPEED) {
                                    isNeedAuthHighSpeed = true
                                }
                                if (it == BOOSTER_SERVER_TYPE_DOWNLOAD) {
                                    isNeedAuthDownload = true
                                }
                                if (it == BOOSTER_SERVER_TYPE_BLACKHOUSE) {
                                    isNeedAuthBlackHouse = true
                                }
                                if (isNeedAuthHighSpeed && isNeedAuthDownload && isNeedAuthBlackHouse) {
                                    return
                                }
                            }
                        } else if (it.size == 2) {
                            it.getOrNull(1)?.let { type ->
                                if (type == BOOSTER_SERVER_TYPE_HIGHSPEED) {
                                    isNeedAuthHighSpeed = true
                                }
                                if (type == BOOSTER_SERVER_TYPE_DOWNLOAD) {
                                    isNeedAuthDownload = true
                                }
                                if (type == BOOSTER_SERVER_TYPE_BLACKHOUSE) {
                                    isNeedAuthBlackHouse = true
                                }
                                if (isNeedAuthHighSpeed && isNeedAuthDownload && isNeedAuthBlackHouse) {
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A node passes only if its modes are non-empty and include every required mode. With
     * BlackHouse and HighSpeed required, modes ["HighSpeed"] fails at the BlackHouse check.
     */
    private fun checkNodeCanUse(request: BoosterRequest, node: BoosterNodeBean): Boolean {
        if (node.modes.isNullOrEmpty()) {
            request.log("BoosterNodeInterceptor checkNodeCanUse ${node.title} modes is null or empty!")
            return false
        }
        node.modes?.let {
            if (isNeedAuthBlackHouse && !it.contains("BlackHouse")) {
                request.log("BoosterNodeInterceptor checkNodeCanUse ${node.title} no BlackHouse; modes=$it")
                return false
            }

            if (isNeedAuthHighSpeed && !it.contains("HighSpeed")) {
                request.log("BoosterNodeInterceptor checkNodeCanUse ${node.title} no HighSpeed; modes=$it")
                return false
            }

            if (isNeedAuthDownload && !it.contains("Download")) {
                request.log("BoosterNodeInterceptor checkNodeCanUse ${node.title} no Download; modes=$it")
                return false
            }
        } ?: return false
        return true
    }

    /**
     * Set to true only by the onSuccess lambda in authNode, or directly in intercept when no mode
     * is required.
     */
    private var isSuccess = false

    private var onAuthFailed: (suspend (Throwable?) -> Unit)? = null

    private var currentNode: BoosterNodeBean? = null

    /**
     * A node that fails checkNodeCanUse makes no network call and clears authResponse. When auth
     * fails, isSuccess simply stays false, because onAuthFailed is an empty lambda.
     */
    private suspend fun authNode(request: BoosterRequest, node: BoosterNodeBean) {
        if (checkNodeCanUse(request, node)) {
            val onSuccess = {
                isSuccess = true
                Unit
            }
            onAuthFailed = { }
            auth(request, node.name, onAuthFailed, onSuccess)
        } else {
            authResponse = null
        }
    }

    /**
     * Upper-case type names as they appear in the ACL files' type field.
     */
    companion object {
        private const val BOOSTER_SERVER_TYPE_HIGHSPEED = "HIGHSPEED"
        private const val BOOSTER_SERVER_TYPE_BLACKHOUSE = "BLACKHOUSE"
        private const val BOOSTER_SERVER_TYPE_DOWNLOAD = "DOWNLOAD"
    }

    /**
     * Without a game id it returns at once, so isSuccess stays false and the node counts as
     * failed. A flow error and a null result both go to onFailed. A non-null result is saved into
     * authResponse before onSuccess runs.
     */
    private suspend fun auth(
        request: BoosterRequest,
        nodeName: String?,
        onFailed: (suspend (Throwable?) -> Unit)?,
        onSuccess: () -> Unit
    ) {
        val gameId = request.gameBean?.gameId ?: return
        BoosterRepository.boosterAuth(gameId, nodeName ?: "", authModes).catch {
            onFailed?.invoke(it)
        }.collect {
            if (it == null) {
                onFailed?.invoke(null)
            } else {
                request.log("Booster auth success！")
                authResponse = it
                onSuccess.invoke()
            }
        }
    }

    // Prefers the user's saved node, then the first node not tried yet.
    private fun getNextNode(nodeList: List<BoosterNodeBean>, canUserNodeName: String?): BoosterNodeBean? {
        // With a single node, that node is returned once and null after that, whether or not a
        // saved name exists.
        val newNode: BoosterNodeBean?
        if (nodeList.size == 1) {
            val last = nodeList.last()
            if (!hasTriedNodes.contains(last)) {
                newNode = last
            } else {
                return null
            }
        } else {
            var userNode: BoosterNodeBean? = null
            if (canUserNodeName != null) {
                // The saved node is preferred only until it has been tried once; after that the
                // first untried node in list order is taken.
                if (hasTriedNodes.firstOrNull { it.name == canUserNodeName } == null) {
                    userNode = nodeList.firstOrNull { it.name == canUserNodeName }
                }
            }
            if (userNode != null) {
                newNode = userNode
            } else {
                newNode = nodeList.firstOrNull { !hasTriedNodes.contains(it) }
            }
        }
        // Each node handed out is recorded here before it is returned, which is what stops the
        // same node being tried again.
        newNode?.let {
            hasTriedNodes.add(it)
        }
        return newNode
    }

}
