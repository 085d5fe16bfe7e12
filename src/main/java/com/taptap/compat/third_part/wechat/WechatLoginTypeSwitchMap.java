/*
 * Maps SocialAction ordinals to case numbers: BIND is 1, REQUEST_CODE is 2 and LOGIN is 3.
 */
package com.taptap.compat.third_part.wechat;

import com.taptap.compat.account.base.social.SocialAction;

public final class WechatLoginTypeSwitchMap {
    /**
     * The array has one slot per SocialAction constant, and any action not set below reads as 0.
     */
    public static final int[] $SwitchMap$com$taptap$compat$account$base$social$SocialAction = new int[SocialAction.values().length];

    static {
        $SwitchMap$com$taptap$compat$account$base$social$SocialAction[SocialAction.BIND.ordinal()] = 1;
        $SwitchMap$com$taptap$compat$account$base$social$SocialAction[SocialAction.REQUEST_CODE.ordinal()] = 2;
        $SwitchMap$com$taptap$compat$account$base$social$SocialAction[SocialAction.LOGIN.ordinal()] = 3;
    }
}
