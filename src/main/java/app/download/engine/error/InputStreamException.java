/*
 * Wraps a throwable and the caller's sub code as a CodedException of category 14.
 */
package app.download.engine.error;

import app.download.error.CodedException;

public class InputStreamException extends CodedException {

    public InputStreamException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 14;
    }
}
