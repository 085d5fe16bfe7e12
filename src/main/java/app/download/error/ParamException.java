/*
 * Carries a message under category 4; sub code 2 yields error code 402.
 */
package app.download.error;

public class ParamException extends CodedException {

    public ParamException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    @Override
    protected int getCategory() {
        return 4;
    }
}
