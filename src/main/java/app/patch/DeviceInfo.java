package app.patch;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

/**
 * What an app bundle's splits are chosen by: the device's ABIs and its screen density.
 */
public class DeviceInfo {
    public static String getAbi() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getScreenDensities() {
        return String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
    }
}
