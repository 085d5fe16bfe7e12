/*
 * Converts a LocBean's latitude and longitude to doubles, with null becoming 0.0, and reports them
 * through AnalyticsReporter.report.
 */
package com.zenlelix.rocket.analytics

import com.zenlelix.rocket.commonlibrary.bean.LocBean
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsLocationDto

object LocationReporter {
    fun reportLocation(locBean: LocBean) {
        // runCatching swallows any exception from the conversion or the report, so callers never
        // see a failure.
        kotlin.runCatching {
            val locationDto = AnalyticsLocationDto()
            locationDto.latitude = if (locBean.latitude != null) locBean.latitude!!.toDouble() else 0.0
            locationDto.longitude = if (locBean.longitude != null) locBean.longitude!!.toDouble() else 0.0
            AnalyticsReporter.report(locationDto)
        }
    }
}
