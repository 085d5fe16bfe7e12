/*
 * Carries a message under category 8; sub code 1 yields "0801", which parses as 801.
 */
package app.download.error;

public class NoSpaceException extends CodedException {

    public NoSpaceException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    @Override
    protected int getCategory() {
        return 8;
    }
}
