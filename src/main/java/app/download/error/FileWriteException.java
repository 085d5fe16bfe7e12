/*
 * Wraps a cause under category 9; sub code 1 yields "0901", which parses as 901.
 */
package app.download.error;

public class FileWriteException extends CodedException {

    public FileWriteException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 9;
    }


}
