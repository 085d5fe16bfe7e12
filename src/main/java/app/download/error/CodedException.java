/*
 * Base for exceptions whose integer error code joins a subclass's category with the sub code given
 * to the constructor.
 */
package app.download.error;

import java.util.Locale;

// 带错误码的Exception 通过子类继承并传入子异常code 父类通过category+子code组成完整错误码
public abstract class CodedException extends Exception {

    private int subCode;

    public CodedException(String detailMessage, int subCode) {
        super(detailMessage);
        this.subCode = subCode;
    }

    public CodedException(Throwable throwable, int subCode) {
        super(throwable);
        this.subCode = subCode;
    }

    public CodedException(String detailMessage, Throwable throwable, int subCode) {
        super(detailMessage, throwable);
        this.subCode = subCode;
    }

    // 由category和子code生成完整错误码
    public int getErrorCode() {
        // Each part is padded to two digits and the two are joined: category 7 with sub code 3
        // gives "0703", which parses as 703; sub code -1 gives "07-1", which fails to parse, so 0
        // is returned.
        try {
            return Integer.parseInt(String.format(Locale.US, "%02d", getCategory())
                    + String.format(Locale.US, "%02d", subCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected abstract int getCategory();


}
