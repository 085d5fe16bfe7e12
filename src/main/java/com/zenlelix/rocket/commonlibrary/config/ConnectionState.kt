package com.zenlelix.rocket.commonlibrary.config

/**
 * Listed in the order a connection moves through them.
 */
enum class ConnectionState {
    // 未连接状态
    IDLE,

    // 正在连接
    Connecting,

    // 已连接
    Connected
}
