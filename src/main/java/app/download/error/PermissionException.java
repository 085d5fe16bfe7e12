/*
 * Carries a message under category 19; sub code 0 yields error code 1900.
 */
package app.download.error;

public class PermissionException extends CodedException {

    public PermissionException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }

    @Override
    protected int getCategory() {
        return 19;
    }
}
