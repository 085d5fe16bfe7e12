// Stand-in for the TapTap account SDK's sign-in token (a sign-in service, not rebuilt here): the MAC
// token that the account service hands out, as its JSON names it.
package com.taptap.compat.account.base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginInfo {
    @SerializedName("kid") @Expose private String kid;
    @SerializedName("access_token") @Expose private String token;
    @SerializedName("token_type") @Expose private String tokenType;
    @SerializedName("mac_key") @Expose private String macKey;
    @SerializedName("mac_algorithm") @Expose private String macAlgorithm;
    @SerializedName("default_token") @Expose private String defaultToken;

    public String getKid() { return kid; }
    public String getToken() { return token; }
    public String getTokenType() { return tokenType; }
    public String getMacKey() { return macKey; }
    public String getMacAlgorithm() { return macAlgorithm; }
    public String getDefaultToken() { return defaultToken; }

    public boolean isValid() {
        return kid != null && !kid.isEmpty() && macKey != null && !macKey.isEmpty();
    }
}
