/*
 * Request body holding a list of log strings for upload.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.upload

data class StatisticsLogReq(
    val content: List<String>
)
