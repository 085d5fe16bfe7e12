// Stand-in for the TapTap account SDK's settings (a sign-in service, not rebuilt here): what the app
// hands the SDK at start (hosts, client id, theme, language, action handler), plus the signed-in
// token, id token and profile, kept in the app's preferences.
package com.taptap.compat.account.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taptap.compat.account.base.action.ActionHandler;
import com.taptap.compat.account.base.bean.LoginInfo;
import com.taptap.compat.account.base.bean.UserInfo;
import com.taptap.compat.account.base.theme.ThemeMode;
import com.taptap.compat.account.base.utils.lifecycle.LifecycleCallback;

/**
 * Keeps what the app sets at start in plain fields. The sign-in token, id token and profile go
 * into the private "tap_account" preferences, with the token and profile stored as Gson JSON.
 * Saving a null token or profile removes its key, so the matching load then gives null, and userId
 * gives null too. visitorId only hands back the uuid that setUuid stored.
 */
public class AccountConfig {
    private final Context context;
    private final SharedPreferences prefs;
    private Gson gson = new Gson();
    private String host, webHost, clientId, clientSecret, pn, channel, language, uuid;
    private String serviceHost, accountHost, oauthHost, passportHost;
    private boolean io, showSkipRegisterBindNumber;
    private ThemeMode themeMode = ThemeMode.None;
    private ActionHandler actionHandler;
    private LifecycleCallback lifecycle;

    public AccountConfig(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("tap_account", Context.MODE_PRIVATE);
    }

    public Context getContext() { return context; }
    public Gson getGson() { return gson; }
    public void setGson(Gson gson) { this.gson = gson; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getWebHost() { return webHost; }
    public void setWebHost(String webHost) { this.webHost = webHost; }
    public ThemeMode getThemeMode() { return themeMode; }
    public void setThemeMode(ThemeMode themeMode) { this.themeMode = themeMode; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public String getPn() { return pn; }
    public void setPn(String pn) { this.pn = pn; }
    public boolean isIo() { return io; }
    public void setIo(boolean io) { this.io = io; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getServiceHost() { return serviceHost; }
    public void setServiceHost(String serviceHost) { this.serviceHost = serviceHost; }
    public String getAccountHost() { return accountHost; }
    public void setAccountHost(String accountHost) { this.accountHost = accountHost; }
    public String getOauthHost() { return oauthHost; }
    public void setOauthHost(String oauthHost) { this.oauthHost = oauthHost; }
    public String getPassportHost() { return passportHost; }
    public void setPassportHost(String passportHost) { this.passportHost = passportHost; }
    public boolean getShowSkipRegisterBindNumber() { return showSkipRegisterBindNumber; }
    public void setShowSkipRegisterBindNumber(boolean show) { this.showSkipRegisterBindNumber = show; }
    public ActionHandler getActionHandler() { return actionHandler; }
    public void setActionHandler(ActionHandler actionHandler) { this.actionHandler = actionHandler; }
    public LifecycleCallback getLifecycle() { return lifecycle; }
    public void setLifecycle(LifecycleCallback lifecycle) { this.lifecycle = lifecycle; }

    /** The signed-in user's id, or null. */
    public String userId() {
        UserInfo user = loadUserInfo();
        return user == null ? null : String.valueOf(user.getId());
    }

    /** The id of this install as a visitor. */
    public String visitorId() { return uuid; }

    public LoginInfo loadLoginInfo() { return gson.fromJson(prefs.getString("token", null), LoginInfo.class); }
    public String loadIdToken() { return prefs.getString("id_token", null); }
    public UserInfo loadUserInfo() { return gson.fromJson(prefs.getString("profile", null), UserInfo.class); }

    public void saveLogin(LoginInfo info, String idToken) {
        prefs.edit().putString("token", info == null ? null : gson.toJson(info)).putString("id_token", idToken).apply();
    }

    public void saveUserInfo(UserInfo user) {
        prefs.edit().putString("profile", user == null ? null : gson.toJson(user)).apply();
    }
}
