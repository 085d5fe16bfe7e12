/*
 * Wraps a message and a cause under category 5; sub code 2 yields "0502", which parses as 502.
 */
package app.download.error;

public class HttpException extends CodedException {

    public HttpException(String detailMessage, Throwable throwable, int subCode) {
        super(detailMessage, throwable, subCode);
    }


    @Override
    protected int getCategory() {
        return 5;
    }
}
