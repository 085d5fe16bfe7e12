package com.brirorex.analytics.device

/**
 * The device field names that every log carries beside the common fields.
 */
object DeviceKeys {
    const val ip = "ip"
    const val deviceName = "device_name"
    const val androidVersion = "android_version"
    const val deviceId = "device_id"
    const val userId = "user_id"
    const val sdkVersion = "sdk_version"
}
