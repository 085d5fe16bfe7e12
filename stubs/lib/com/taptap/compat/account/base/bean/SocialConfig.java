// Stand-in for the TapTap account SDK's third-party sign-in entry (a sign-in service, not rebuilt
// here), as the app's remote config lists it in "socials".
package com.taptap.compat.account.base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialConfig {
    @SerializedName("name") @Expose private String name;
    @SerializedName("enable") @Expose private boolean enabled;
    @SerializedName("bind") @Expose private boolean bindEnabled;
    @SerializedName("alert") @Expose private AlertDialogBean alertDialog;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isBindEnabled() { return bindEnabled; }
    public void setBindEnabled(boolean bindEnabled) { this.bindEnabled = bindEnabled; }
    public AlertDialogBean getAlertDialog() { return alertDialog; }
}
