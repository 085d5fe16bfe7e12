/*
 * Records an error object returned by the server together with a status code; the sub code passed
 * to the base is always 0, so every instance reports error code 2200.
 */
package app.download.error;

import com.taptap.compat.account.base.bean.TapServerError;

// 服务器返回的错误
public class ServerException extends CodedException {

    private int statusCode = 200;
    private TapServerError serverError;

    public ServerException(TapServerError serverError, String detailMessage, int statusCode) {
        super(detailMessage, 0);
        this.statusCode = statusCode;
        this.serverError = serverError;
    }

    public TapServerError getServerError() {
        return serverError;
    }

    /**
     * @return 状态码是否为服务器自身错误(>=500)
     */
    public boolean isServerError() {
        // Status codes of 500 and above count as the server's own failure; for example, 503 gives
        // true and 404 gives false.
        return statusCode >= 500;
    }

    @Override
    protected int getCategory() {
        return 22;
    }
}
