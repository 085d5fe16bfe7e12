// Stand-in for the TapTap account SDK's profile (a sign-in service, not rebuilt here), as the
// account service's profile endpoint names its fields.
package com.taptap.compat.account.base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("id") @Expose private long id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("avatar") @Expose private String avatar;
    @SerializedName("is_deactivated") @Expose private boolean deactivated;
    @SerializedName("deactivated_time") @Expose private String deactivatedTime;
    @SerializedName("migrate") @Expose private boolean migrate;
    private transient String rawJson;

    public long getId() { return id; }
    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public boolean isDeactivated() { return deactivated; }
    public String getDeactivatedTime() { return deactivatedTime; }
    public boolean isMigrate() { return migrate; }
    public String getRawJson() { return rawJson; }
    public void setRawJson(String rawJson) { this.rawJson = rawJson; }
}
