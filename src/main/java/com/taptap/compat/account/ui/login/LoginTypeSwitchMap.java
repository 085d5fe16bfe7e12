/*
 * Gives Sdk case 1 and Mail case 2, indexed by LoginMethod ordinal; any other LoginMethod constant
 * keeps the default 0.
 */
package com.taptap.compat.account.ui.login;

public final class LoginTypeSwitchMap {
    public static final int[] $SwitchMap$com$taptap$compat$account$ui$login$LoginMethod = new int[LoginMethod.values().length];

    static {
        $SwitchMap$com$taptap$compat$account$ui$login$LoginMethod[LoginMethod.Sdk.ordinal()] = 1;
        $SwitchMap$com$taptap$compat$account$ui$login$LoginMethod[LoginMethod.Mail.ordinal()] = 2;
    }
}
