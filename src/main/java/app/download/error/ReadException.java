/*
 * Wraps a cause under category 18; sub code 1 yields error code 1801.
 */
package app.download.error;

public class ReadException extends CodedException {

    public ReadException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 18;
    }


}
