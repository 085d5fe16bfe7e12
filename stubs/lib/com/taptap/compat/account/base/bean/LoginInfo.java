// Stand-in for the TapTap account SDK's sign-in token (a sign-in service, not rebuilt here): the MAC
// token that the account service hands out, as its JSON names it.
package com.taptap.compat.account.base.bean;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {
    @SerializedName("kid") private String kid;
    @SerializedName("access_token") private String token;
    @SerializedName("token_type") private String tokenType;
    @SerializedName("mac_key") private String macKey;
    @SerializedName("mac_algorithm") private String macAlgorithm;
    @SerializedName("default_token") private String defaultToken;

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
