/*
 * Download states; the progress poller treats pending and downloading as still active.
 */
package app.download2;

public enum DownloadStatus {
    STATUS_NONE,
    STATUS_PENNDING,
    STATUS_DOWNLOADING,
    STATUS_SUCCESS,
    STATUS_PAUSED,
    STATUS_FAILED
}
