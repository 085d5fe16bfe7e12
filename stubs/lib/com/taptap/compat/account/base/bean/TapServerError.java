// Stand-in for the TapTap account SDK's server error (a sign-in service, not rebuilt here): the error
// body that the account service and the app's API send ("error", "error_description", "msg").
package com.taptap.compat.account.base.bean;

import com.google.gson.annotations.SerializedName;

public class TapServerError extends RuntimeException {
    @SerializedName("error") public String error;
    @SerializedName("error_description") public String error_description;
    @SerializedName("msg") public String mesage;
    @SerializedName("code") public int code;
    @SerializedName("dialog") public AlertDialogBean errorDialog;
    public int statusCode;

    public TapServerError() {}

    public TapServerError(int statusCode, String error, String description, String message) {
        super(message != null ? message : description);
        this.statusCode = statusCode;
        this.error = error;
        this.error_description = description;
        this.mesage = message;
    }

    public AlertDialogBean getErrorDialog() { return errorDialog; }

    @Override
    public String getMessage() {
        return mesage != null ? mesage : error_description != null ? error_description : error;
    }
}
