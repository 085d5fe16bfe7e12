/*
 * Gson-mapped common settings: a protocol version defaulting to 0 and a screen-off auto-stop delay
 * in milliseconds, 3*60*60*1000 = 10,800,000.
 */
package com.zenlelix.rocket.commonlibrary.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CommonConfig(
    @Expose
    @SerializedName("protocol_version")
    val protocolVersion: Int = 0,

    // 屏幕熄灭后自动停止时间，默认三小时
    @Expose
    @SerializedName("autoStop_afterScreenOff_time")
    val autoStopAfterScreenOffTime: Long = 3 * 60 * 60 * 1000L,
)
