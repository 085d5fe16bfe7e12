/*
 * Holds two case tables indexed by ordinal: SocialAction with BIND 1, REQUEST_CODE 2 and LOGIN 3,
 * and LineApiResponseCode with SUCCESS 1, CANCEL 2 and NETWORK_ERROR 3.
 */
package com.taptap.compat.third_part.line;

import com.linecorp.linesdk.LineApiResponseCode;
import com.taptap.compat.account.base.social.SocialAction;

public final class LineLoginTypeSwitchMap {
    public static final int[] $SwitchMap$com$taptap$compat$account$base$social$SocialAction = new int[SocialAction.values().length];
    /**
     * It is declared final without an initializer, so the static block below must assign it
     * exactly once.
     */
    public static final int[] $SwitchMap$com$linecorp$linesdk$LineApiResponseCode;

    static {
        $SwitchMap$com$taptap$compat$account$base$social$SocialAction[SocialAction.BIND.ordinal()] = 1;
        $SwitchMap$com$taptap$compat$account$base$social$SocialAction[SocialAction.REQUEST_CODE.ordinal()] = 2;
        $SwitchMap$com$taptap$compat$account$base$social$SocialAction[SocialAction.LOGIN.ordinal()] = 3;
        // The array is sized from LineApiResponseCode.values(), and every response code not set
        // below keeps the default 0.
        $SwitchMap$com$linecorp$linesdk$LineApiResponseCode = new int[LineApiResponseCode.values().length];
        $SwitchMap$com$linecorp$linesdk$LineApiResponseCode[LineApiResponseCode.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$linecorp$linesdk$LineApiResponseCode[LineApiResponseCode.CANCEL.ordinal()] = 2;
        $SwitchMap$com$linecorp$linesdk$LineApiResponseCode[LineApiResponseCode.NETWORK_ERROR.ordinal()] = 3;
    }
}
