/*
 * Static helpers send every message under one fixed logcat tag, putting the caller's tag and a
 * colon before the text, at debug, info or error level.
 */
package app.download;

import android.util.Log;

/**
 * The download engine's log, written to logcat.
 */
public class EventLogger {
    private static final String TAG = "download";

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void log(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void log(DownloadKey key) {
        // String.valueOf writes "null" for a null key instead of throwing.
        Log.i(TAG, String.valueOf(key));
    }

    public static void logError(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }
}
