/*
 * Lists three booster modes; form turns a stored ordinal back into a mode, defaulting to
 * SingleChannel.
 */
package com.zenlelix.rocket.brirorex.config

import androidx.annotation.Keep

@Keep
enum class BoosterMode {
    SingleChannel,
    SmartDoubleChannel,
    DoubleChannel;

    companion object {
        fun form(int: Int): BoosterMode {
            // Bounds check, e.g. -1 or 3 both give SingleChannel.
            return if (int < 0 || int >= values().size) {
                SingleChannel
            } else {
                values()[int]
            }
        }
    }
}
