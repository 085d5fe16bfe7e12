// Stand-in for the CC component bus (com.billy.cc), which no registry serves: the result of a
// call, a code and a map of data items.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_EXCEPTION = -2;
    public static final int CODE_ERROR_NO_COMPONENT_FOUND = -5;
    public static final int CODE_ERROR_CALLBACK_NOT_INVOKED = -10;
    public static final int CODE_ERROR_TIMEOUT = -9;
    public static final int CODE_ERROR_UNSUPPORTED_ACTION_NAME = -12;

    private final int code;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(CODE_SUCCESS, null);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.data.put(key, value);
        return result;
    }

    public static CCResult errorUnsupportedActionName() {
        return new CCResult(CODE_ERROR_UNSUPPORTED_ACTION_NAME, "unsupported action name");
    }

    static CCResult error(int code, String message) {
        return new CCResult(code, message);
    }

    /**
     * This stub lets callers read the code only through isSuccess, while the CC library's CCResult
     * also has getCode and getErrorMessage.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }



    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }
}
