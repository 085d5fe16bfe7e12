/*
 * Carries a message under category 6; sub code 1 yields error code 601.
 */
package app.download.error;

public class UrlException extends CodedException {

    public UrlException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    @Override
    protected int getCategory() {
        return 6;
    }


}
