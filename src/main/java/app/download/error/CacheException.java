/*
 * Wraps a cause under category 21, so sub code 4 yields error code 2104.
 */
package app.download.error;

public class CacheException extends CodedException {

    public CacheException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 21;
    }
}
