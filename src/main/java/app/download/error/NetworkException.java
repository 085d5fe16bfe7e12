/*
 * Wraps a cause under category 3; sub code 1 yields error code 301.
 */
package app.download.error;

public class NetworkException extends CodedException {

    public NetworkException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 3;
    }


}
