/*
 * Assigns case numbers 1 to 4, indexed by ordinal, to the DownloadStatus values paused, none,
 * success and failed, so code can switch on those statuses.
 */
package com.taptap.compat.download.notification;

import app.download2.DownloadStatus;

public final class DownloadStatusSwitchMap {
    /**
     * Any status not set below keeps the default 0.
     */
    public static final int[] $SwitchMap$downloader$core$model$DownloadStatus = new int[DownloadStatus.values().length];

    static {
        $SwitchMap$downloader$core$model$DownloadStatus[DownloadStatus.STATUS_PAUSED.ordinal()] = 1;
        $SwitchMap$downloader$core$model$DownloadStatus[DownloadStatus.STATUS_NONE.ordinal()] = 2;
        $SwitchMap$downloader$core$model$DownloadStatus[DownloadStatus.STATUS_SUCCESS.ordinal()] = 3;
        $SwitchMap$downloader$core$model$DownloadStatus[DownloadStatus.STATUS_FAILED.ordinal()] = 4;
    }
}
