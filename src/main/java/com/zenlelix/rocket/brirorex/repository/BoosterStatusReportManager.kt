/*
 * Sends booster status reports (start, stop, exception, interrupt) for a game through
 * BoosterRepository. Each report runs in a GlobalScope coroutine on the IO dispatcher, so the
 * caller returns at once and the report's outcome is never seen. error takes the game id, error
 * kind and node details from a BoosterRequest and passes them to failed or interrupt.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.brirorex.repository.api.BoosterStatusReportReqBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal object BoosterStatusReportManager {
    fun stop(gameId: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            // The empty collect runs the report flow, and whatever it emits is dropped.
            BoosterRepository.boosterStatusReport(gameId, BoosterStatusReportReqBean.BoosterStatus.BoosterStatus_Stop).collect {}
        }
    }

    fun start(gameId: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            BoosterRepository.boosterStatusReport(gameId, BoosterStatusReportReqBean.BoosterStatus.BoosterStatus_Start).collect {}
        }
    }

    fun failed(gameId: Long, boosterError: BoosterError, nodeId: String? = null, nodeInfo: String? = null, code: String? = null) {
        // A null or empty code leaves just the error name; otherwise the code is appended, so
        // BoosterException with code "5" becomes "BoosterException-5".
        val errorType =  if (code.isNullOrEmpty()) { boosterError.name } else {
            boosterError.name + "-" + code
        }
        GlobalScope.launch(Dispatchers.IO) {
            BoosterRepository.boosterStatusReport(gameId, BoosterStatusReportReqBean.BoosterStatus.BoosterStatus_Exception, nodeId, nodeInfo, errorType).collect {}
        }
    }

    fun interrupt(gameId: Long, boosterError: BoosterError, nodeId: String? = null, nodeInfo: String? = null, code: String? = null) {
        val errorType =  if (code.isNullOrEmpty()) { boosterError.name } else {
            boosterError.name + "-" + code
        }
        GlobalScope.launch(Dispatchers.IO) {
            BoosterRepository.boosterStatusReport(gameId, BoosterStatusReportReqBean.BoosterStatus.BoosterStatus_Interrupt, nodeId, nodeInfo, errorType).collect {}
        }
    }

    fun error(request: BoosterRequest, isInterrupted: Boolean) {
        // A present game bean decides the id, even when its own id is missing
        val gameBean = request.gameBean
        val gameId = if (gameBean != null) gameBean.gameId else request.gameId
        // If neither the bean nor the request gives an id, no report is sent.
        if (gameId != null) {
            // Uses BoosterException when there is no core error or its conversion gives null.
            val error = request.boosterCoreError?.toBoosterError() ?: BoosterError.BoosterException
            // Joins the addresses of all nodes in the auth response with commas, or gives null
            // when the response or its node list is missing.
            val nodeInfo = request.authResponseBean?.nodes?.joinToString(",") { it.addr }
            if (isInterrupted) {
                interrupt(gameId, error, request.boosterNode?.name, nodeInfo, request.boosterCoreError?.code?.toString())
            } else {
                failed(gameId, error, request.boosterNode?.name, nodeInfo, request.boosterCoreError?.code?.toString())
            }
        }
    }
}
