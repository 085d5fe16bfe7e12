package com.taptap.compat.download.connet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taptap.compat.download.DownloadManager;

/**
 * Tells the download engine whether the device has a network, from the ConnectivityManager.
 */
public class TapConnectManager {
    private static final TapConnectManager INSTANCE = new TapConnectManager();

    public static TapConnectManager getInstance() {
        return INSTANCE;
    }

    public boolean isDisconnected() {
        ConnectivityManager cm = (ConnectivityManager) DownloadManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info == null || !info.isConnected();
    }
}
