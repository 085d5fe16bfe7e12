package com.taptap.compat.download.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.taptap.compat.download.DownloadManager;

/**
 * Remembers that the left-over download files were cleaned, so the cleanup runs once.
 */
public class CleanupPrefs {
    private static final String KEY_CLEANED = "expired_files_cleaned";

    private static SharedPreferences prefs() {
        return DownloadManager.getInstance().getContext().getSharedPreferences("download_cleanup", Context.MODE_PRIVATE);
    }

    public static boolean shouldCleanup() {
        return !prefs().getBoolean(KEY_CLEANED, false);
    }

    public static void markCleaned() {
        prefs().edit().putBoolean(KEY_CLEANED, true).apply();
    }
}
