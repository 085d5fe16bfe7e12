/*
 * Wraps a cause under category 10; sub code 3 yields error code 1003.
 */
package app.download.error;

public class PatchException2 extends CodedException {

    public PatchException2(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 10;
    }


}
