package com.zenlelix.rocket.brirorex.service

import androidx.annotation.Keep

/**
 * The booster's state. It crosses the binder and the database as its ordinal, so the order stays.
 */
@Keep
enum class BoosterState {
    Idle,
    Preparing,
    Connecting,
    Connected,
    Reconnecting,
    Stopping,
    Stopped,
    Error
}
