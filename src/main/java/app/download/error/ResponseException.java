/*
 * Wraps a message and a cause under category 2; sub code 5 yields error code 205.
 */
package app.download.error;

public class ResponseException extends CodedException {

    public ResponseException(String detailMessage, Throwable throwable, int subCode) {
        super(detailMessage, throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 2;
    }
}
