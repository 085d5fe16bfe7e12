/*
 * Wraps a cause under category 20; sub code 0 yields error code 2000.
 */
package app.download.error;

public class FileMissingException extends CodedException {

    public FileMissingException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 20;
    }
}
