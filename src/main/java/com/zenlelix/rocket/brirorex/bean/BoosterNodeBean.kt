/*
 * Mutable description of a node, created from a name alone and filled with defaults such as delay
 * 999 and enable true. Both methods turn the optional ping host and port into an
 * InetSocketAddress, giving null when ping is unset. The companion names the server types.
 */
package com.zenlelix.rocket.brirorex.bean

import androidx.annotation.Keep
import java.net.InetSocketAddress

@Keep
data class BoosterNodeBean(
    var name: String,                                       // 节点名
    var title: String? = null,                              // 显示名称
    var area: String? = null,                              // 地区
    var country: String? = null,                            // 国家
    var city: String? = null,                               // 城市
    var optional: Boolean? = false,                         // 是否可选
    var ping: HostAndPortBean? = null,                      // 节点 ping
    var modes: List<String>? = null,
    var delay: Int = 999,                                   // 延时
    var enable: Boolean = true,                              // 是否可用
    var isBooster: Boolean = false                           // 是否是加速器
) {

    companion object {
        const val SERVER_TYPE_HIGHSPEED = "HighSpeed"      // 高速
        const val SERVER_TYPE_DOWNLOAD = "Download"         // 下载
        const val SERVER_TYPE_BLACKHOUSE = "BlackHouse"     // 小黑屋
    }

    /**
     * ping is a var, so it is read again with !! after the null check. The port must lie in
     * 0–65535, or the InetSocketAddress constructor throws.
     */
    fun pingSocketAddress(): InetSocketAddress? {
        return if (ping != null) {
            InetSocketAddress(ping!!.host, ping!!.port)
        } else {
            null
        }
    }

    /**
     * Gives the same result as pingSocketAddress.
     */
    fun convertToSocketAddress() : InetSocketAddress? {
        return if (ping != null) {
            InetSocketAddress(ping!!.host, ping!!.port)
        } else {
            null
        }
    }
}
