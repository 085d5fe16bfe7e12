/*
 * Loads the tap-patch native library at class initialization and declares two native methods that
 * return strings computed in native code from a Context.
 */
package xmx.tap.http;

import android.content.Context;

/**
 * 负责和C层交互的工具类，用于调用C中的方法
 *
 */

public class NativeHttp {

    static{

        try
        {
            System.loadLibrary("tap-patch");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // One retry happens only when the first call threw an Exception; a failure here
            // escapes class initialization.
            System.loadLibrary("tap-patch");
        }
    }

    public static native String getSign(final Context context, byte[] src) ;
    public static native String getNaverSecret(final Context context);
}
