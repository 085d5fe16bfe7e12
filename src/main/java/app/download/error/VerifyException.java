/*
 * Carries a message, a cause, or both under category 11; for example, sub code 4 yields error code
 * 1104 through the base class.
 */
package app.download.error;

public class VerifyException extends CodedException {

    public VerifyException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    public VerifyException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    public VerifyException(String detailMessage, Throwable throwable, int subCode) {
        super(detailMessage, throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 11;
    }


}
