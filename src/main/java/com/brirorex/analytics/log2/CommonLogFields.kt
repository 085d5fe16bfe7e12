/*
 * Stamps every outgoing log with a new UUID log id, build and device details, app version, network
 * and memory figures from DeviceInfo, and identifiers read from LogConfig's property provider. The
 * public entry accepts only a JSONObject. The private helpers take Any and write into either a
 * JSONObject or a HashMap, doing nothing for other types.
 */
package com.brirorex.analytics.log2

import android.os.Build
import com.brirorex.analytics.log.config.LogConfig
import com.brirorex.analytics.device.DeviceInfo
import com.brirorex.analytics.device.DeviceKeys
import org.json.JSONObject
import java.util.UUID

class CommonLogFields {
    companion object {
        fun addCommonFields(jsonObject: JSONObject) {
            fillCommonFields(jsonObject)
        }

        private fun fillCommonFields(target: Any) {
            val provider: LogConfig.PropertyProvider? = LogConfig.propertyProvider
            // A new UUID is made on each call, so every log gets a distinct t_log_id.
            putField(target, "t_log_id", UUID.randomUUID().toString())
            putField(target, "XUA", provider?.getProperty("xua"))
            putField(target, "OS", "ANDROID")
            putField(target, "SV", Build.VERSION.RELEASE)
            putField(target, "DV", Build.MANUFACTURER)
            putField(target, "MD", Build.MODEL)
            putField(target, "CPU", Build.CPU_ABI)
            putField(target, "ANDROID_ID", provider?.getProperty("aid"))
            putField(target, "OAID", provider?.getProperty("oaid"))
            // The provider's did value is written twice, under UID here and under
            // DeviceKeys.deviceId below.
            putField(target, "UID", provider?.getProperty("did"))
            putField(target, "XUT", provider?.getProperty("xut"))
            putField(target, "XDT", provider?.getProperty("xdt"))
            putField(target, "___App_Version___", LogConfig.appVersion)
            putField(target, "___Network_Type___", DeviceInfo.getNetworkStatus(LogConfig.context))
            putField(target, "___MOBILE_Type___", DeviceInfo.getNetworkType(LogConfig.context))
            putField(target, "HARDWARE", DeviceInfo.getHardware())
            putField(target, "RAM", DeviceInfo.getTotalMemory(LogConfig.context))
            putField(target, "ROM", DeviceInfo.getTotalStorage(LogConfig.context))
            putField(target, "smfp", provider?.getProperty("smfp"))
            putField(target, DeviceKeys.ip, provider?.getProperty("ip"))
            // The manufacturer and model are joined with one space.
            putField(target, DeviceKeys.deviceName, Build.MANUFACTURER + ' ' + Build.MODEL)
            putField(target, DeviceKeys.androidVersion, Build.VERSION.RELEASE)
            putField(target, DeviceKeys.deviceId, provider?.getProperty("did"))
            putField(target, DeviceKeys.userId, provider?.getProperty("uid"))
            putField(target, DeviceKeys.sdkVersion, "3.4.3")
        }

        @Suppress("UNCHECKED_CAST")
        private fun putField(target: Any, key: String, value: String?) {
            // A null value is passed to put as is; org.json's put removes the key on null, so the
            // field is simply left out.
            if (target is JSONObject) {
                try {
                    target.put(key, value)
                } catch (e: Exception) {
                }
            } else if (target is HashMap<*, *>) {
                // HashMap targets skip null values, and the unchecked cast lets string pairs go
                // into any HashMap.
                if (value != null) {
                    try {
                        (target as? HashMap<String, String>)?.put(key, value)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
