/*
 * Carries either a cause or a message under category 7; sub code 3 yields "0703", which parses as
 * 703.
 */
package app.download.error;

public class StorageException extends CodedException {

    public StorageException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    public StorageException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    @Override
    protected int getCategory() {
        return 7;
    }

}
