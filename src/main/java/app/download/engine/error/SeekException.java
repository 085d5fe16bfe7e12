/*
 * Wraps a throwable and the caller's sub code as a CodedException of category 16.
 */
package app.download.engine.error;

import app.download.error.CodedException;

public class SeekException extends CodedException {

    public SeekException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 16;
    }
}
