/*
 * Wraps a cause, with an optional message, under category 12; sub code 5 yields error code 1205.
 */
package app.download.error;

public class ConfigException extends CodedException {

    public ConfigException(String detailMessage, Throwable throwable, int subCode) {
        super(detailMessage, throwable, subCode);
    }

    public ConfigException(Throwable throwable, int subCode) {
        super(throwable, subCode);
    }

    @Override
    protected int getCategory() {
        return 12;
    }


}
