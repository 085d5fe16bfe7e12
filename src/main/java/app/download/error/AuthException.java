/*
 * Signals an authentication failure with category 17 and keeps the server's error object in a
 * public field for callers.
 */
package app.download.error;

import com.taptap.compat.account.base.bean.TapServerError;

public class AuthException extends CodedException {

    public TapServerError serverError;

    public AuthException(String detailMessage, TapServerError serverError, int subCode) {
        super(detailMessage, subCode);
        this.serverError = serverError;
    }

    @Override
    protected int getCategory() {
        return 17;
    }
}
