/*
 * Tip codes with messages. from scans all entries and returns the one whose type matches, e.g. 101
 * gives UserNodeCantUse, and unknown codes give null.
 */
package com.zenlelix.rocket.brirorex.bean

import androidx.annotation.Keep

@Keep
enum class BoosterTips(
    val type: Int,
    val message: String
) {

    UserNodeCantUse(101, "用户选择的节点不可用")

    ;

    companion object {
        fun from(type: Int): BoosterTips? {
            BoosterTips.values().forEach { item ->
                if (type == item.type) {
                    return item
                }
            }
            return null
        }
    }
}
