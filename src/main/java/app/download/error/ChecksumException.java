/*
 * Carries either a cause or a message under category 13; for example, sub code 2 yields error code
 * 1302.
 */
package app.download.error;

public class ChecksumException extends CodedException {

    public ChecksumException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    public ChecksumException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    @Override
    protected int getCategory() {
        return 13;
    }


}
