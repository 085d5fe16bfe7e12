/*
 * Describes a single download through getters and setters for sizes, save path, error code,
 * identifier, patch, resumability, raw data and status. DownloadManager.updateInfo saves one to
 * the store, and getTask reads the main task's save path through it.
 */
package app.download;

import app.download2.DownloadStatus;
import xmx.tapdownload.bean.Patch;

public interface TaskInfo {
    long getDownloadedSize();

    long getTotalSize();

    String getSavePath();

    int getErrorCode();

    String getIdentifier();

    Patch getPatch();

    boolean isResumable();

    byte[] getData();

    DownloadStatus getStatus();

    void setTotalSize(long totalSize);

    void setSavePath(String filePath);

    void setStatus(DownloadStatus status);

    void setPatch(Patch patch);

    void setResumable(boolean rangable);

    void setData(byte[] data);

    void setErrorCode(int errorCode);

    void setDownloadedSize(long downloadedSize);
}
