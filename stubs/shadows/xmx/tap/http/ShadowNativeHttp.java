package xmx.tap.http;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the signing half of the native libtap-patch, which can't be had here: a Robolectric
 * shadow of the first commit's NativeHttp that implements its static JNI methods. The secret is
 * derived from the calling app's package name, and a sign is the HMAC-SHA256 of the payload under
 * that secret, in hex.
 */
@Implements(NativeHttp.class)
public class ShadowNativeHttp {

    @Implementation
    public static String getNaverSecret(final Context context) {
        String pkg = context != null ? context.getPackageName() : "";
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(pkg.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    public static String getSign(final Context context, byte[] src) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(getNaverSecret(context).getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(src != null ? src : new byte[0]));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
