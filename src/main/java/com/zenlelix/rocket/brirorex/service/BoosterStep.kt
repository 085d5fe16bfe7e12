/*
 * Numbered booster startup stages with display text, plus lookup from a step number back to its
 * stage.
 */
package com.zenlelix.rocket.brirorex.service

import androidx.annotation.Keep

@Keep
enum class BoosterStep(val step: Int, val info: String) {
    Unknown(0, "加载中..."),
    GameList(1, "游戏列表加载"),
    GameVerify(2, "游戏验证"),
    UserAuth(3, "用户验证"),
    BoosterStart(4, "加载加速配置"),
    AclLoad(5, "加载acl"),
    NodeList(6, "加载节点列表"),
    NodePing(7, "节点列表ping"),
    BoosterNode(8, "节点选择及auth"),
    LoadTclConfig(9, "生成tcl配置"),
    VpnStart(10, "启动Vpn"),
    TclStart(11, "启动tcl");

    companion object {
        /**
         * Scans for the first stage with a matching number; unmatched numbers such as 42 or -1
         * yield Unknown.
         */
        fun formStep(step: Int): BoosterStep {
            BoosterStep.values().forEach {
                if (it.step == step) {
                    return it
                }
            }
            return Unknown
        }

        /**
         * Returns 11, TclStart's number, the highest one defined.
         */
        fun getTotalStep(): Int {
            return TclStart.step
        }
    }
}
