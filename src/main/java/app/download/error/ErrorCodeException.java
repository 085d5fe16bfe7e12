/*
 * Carries a message under category 15; getMessageCode reads that message back as a number.
 */
package app.download.error;

public class ErrorCodeException extends CodedException {


    public ErrorCodeException(String detailMessage, int subCode) {
        super(detailMessage, subCode);
    }


    public int getMessageCode() {
        // A null or non-numeric message fails to parse and leaves the result at 0.
        int code = 0;
        try {
            code = Integer.parseInt(getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return code;
    }


    @Override
    protected int getCategory() {
        return 15;
    }


}
