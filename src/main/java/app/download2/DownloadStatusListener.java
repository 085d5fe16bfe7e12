/*
 * Callback that receives a task's new download status together with an error message wrapper.
 */
package app.download2;

import app.download.TaskIdentifiable;

public interface DownloadStatusListener {
    void onStatusChanged(TaskIdentifiable task, DownloadStatus newStatus, DownloadErrorMessage message);//下载状态
}
