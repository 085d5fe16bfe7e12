/*
 * Turns an XuaInfo into one ampersand-joined KEY=value string. The version always comes first, and
 * each non-null field follows in a fixed order.
 */
package com.taptap.compat.account.base.extension

import com.taptap.compat.account.base.bean.XuaInfo

/**
 * 将 xua 信息编码为参数串
 * V：版本
 * PN：包名
 * VN_CODE：版本号
 * LOC：国家
 * LANG：语言
 * CH：渠道
 * UID：用户id
 * VID：访客id
 * NT：网络状态
 * SR：屏幕分辨率
 * DEB：是否调试
 * DEM：是否模拟器
 * OSV：系统版本
 */
fun XuaInfo.toHttpString(): String {
    val xua = StringBuilder()
    // V is written unconditionally, so every later pair begins with "&". Values are inserted as
    // their string form with no escaping. Example: version 3, packageName "a.b" and every other
    // field null gives "V=3&PN=a.b".
    xua.append("V=${this.version}")
    this.packageName?.let {
        xua.append("&PN=${this.packageName}")
    }
    this.versionCode?.let {
        xua.append("&VN_CODE=${it}")
    }
    this.locale?.let {
        xua.append("&LOC=${it}")
    }
    this.language?.let {
        xua.append("&LANG=${it}")
    }
    this.channel?.let {
        xua.append("&CH=${it}")
    }
    this.userId?.let {
        xua.append("&UID=${it}")
    }
    this.visitorId?.let {
        xua.append("&VID=${it}")
    }
    this.network?.let {
        xua.append("&NT=${it}")
    }
    this.screenResolution?.let {
        xua.append("&SR=${it}")
    }
    this.debugFlag?.let {
        xua.append("&DEB=${it}")
    }
    this.emulatorFlag?.let {
        xua.append("&DEM=${it}")
    }
    this.osVersion?.let {
        xua.append("&OSV=${it}")
    }
    return xua.toString()
}
