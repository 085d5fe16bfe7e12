// Stand-in for the TapTap account SDK's server error (a sign-in service, not rebuilt here): the error
// body that the account service and the app's API send ("error", "error_description", "msg").
package com.taptap.compat.account.base.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TapServerError extends RuntimeException {
    public String error;
    public String error_description;
    public String mesage;
    public int code;
    public AlertDialogBean errorDialog;
    public int statusCode;

    public TapServerError() {}

    public TapServerError(int statusCode, String error, String description, String message) {
        super(message != null ? message : description);
        this.statusCode = statusCode;
        this.error = error;
        this.error_description = description;
        this.mesage = message;
    }

    /** The error in an answer's data ("error", "error_description", "msg", "code", "dialog"). */
    public static TapServerError fromJson(JsonElement data, int statusCode) {
        TapServerError e = new TapServerError();
        e.statusCode = statusCode;
        if (data == null || !data.isJsonObject()) return e;
        JsonObject o = data.getAsJsonObject();
        e.error = text(o, "error");
        e.error_description = text(o, "error_description");
        e.mesage = text(o, "msg");
        e.code = o.has("code") && o.get("code").isJsonPrimitive() ? o.get("code").getAsInt() : 0;
        if (o.has("dialog") && o.get("dialog").isJsonObject()) e.errorDialog = new Gson().fromJson(o.get("dialog"), AlertDialogBean.class);
        return e;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    public AlertDialogBean getErrorDialog() { return errorDialog; }

    @Override
    public String getMessage() {
        return mesage != null ? mesage : error_description != null ? error_description : error;
    }
}
