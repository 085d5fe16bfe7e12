/*
 * Groups one main task, OBB sub tasks and child tasks into a single unit. Sizes are summed, the
 * status and error are derived from the members, and a status can be pushed down to every member.
 * Null arrays and null entries are skipped everywhere, and the group's identifier prefers the
 * custom one.
 */
package app.download.task;

import java.util.ArrayList;
import java.util.List;

import app.download.ObbFileStore;
import app.download.TaskIdentifiable;
import app.download.TaskInfo;
import app.download.TmpDirStorage;
import app.download2.DownloadStatus;
import app.download.error.ServerException;

public class GroupDownloadTask implements TaskIdentifiable {

    public String extra;

    public TmpDirStorage mainTask;

    public ObbFileStore[] subTasks;
    public TmpDirStorage[] childTasks;

    public int priority;
    public String identifier;
    public String customIdentifier;

    public String fileName;
    public String filePath;
    public String errorCode;

    public TaskIdentifiable.Holder callback;


    public void setCallback(Holder callback) throws ServerException {
        this.callback = callback;
    }

    public Holder getCallback() {
        return callback;
    }


    public long getDownloadedSize() {
        // Sums progress over the main task and every non-null child and sub task; a group with no
        // members reports 0.
        long downloadedSize = 0;
        if (mainTask != null) {
            downloadedSize += mainTask.getDownloadedSize();
        }
        if (childTasks != null && childTasks.length > 0) {
            for (int i = 0; i < childTasks.length; i++) {
                if (childTasks[i] != null) {
                    downloadedSize += childTasks[i].getDownloadedSize();
                }
            }
        }
        if (subTasks != null && subTasks.length > 0) {
            for (int i = 0; i < subTasks.length; i++) {
                if (subTasks[i] != null) {
                    downloadedSize += subTasks[i].getDownloadedSize();
                }
            }
        }
        return downloadedSize;
    }

    public long getTotalSize() {
        // Uses the same traversal as getDownloadedSize; for example, a 100 MB main task plus one
        // 50 MB OBB totals 150 MB.
        long totalSize = 0;
        if (mainTask != null) {
            totalSize += mainTask.getTotalSize();
        }
        if (subTasks != null && subTasks.length > 0) {
            for (int i = 0; i < subTasks.length; i++) {
                if (subTasks[i] != null) {
                    totalSize += subTasks[i].getTotalSize();
                }
            }
        }
        if (childTasks != null && childTasks.length > 0) {
            for (int i = 0; i < childTasks.length; i++) {
                if (childTasks[i] != null) {
                    totalSize += childTasks[i].getTotalSize();
                }
            }
        }
        return totalSize;
    }


    // 子单元有一个报错,直接返回其错误码
    public int getFirstError() {
        // A successful main task hides any member error, and 0 is returned.
        if (mainTask != null && mainTask.getStatus() == DownloadStatus.STATUS_SUCCESS) {
            return 0;
        } else {
            List<TaskInfo> list = new ArrayList<>();
            if (subTasks != null) {
                for (int i = 0; i < subTasks.length; i++) {
                    list.add(subTasks[i]);
                }
            }
            if (childTasks != null) {
                for (int i = 0; i < childTasks.length; i++) {
                    list.add(childTasks[i]);
                }
            }
            if (mainTask != null) {
                list.add(mainTask);
            }
            // Members are scanned as sub tasks, then child tasks, then the main task, and the
            // first positive error code wins; an OBB with 703 and a main task with 2000 reports
            // 703.
            for (int i = 0; i < list.size(); i++) {
                TaskInfo task = list.get(i);
                if (task != null && task.getErrorCode() > 0) {
                    return task.getErrorCode();
                }
            }
        }
        return 0;
    }

    public TaskInfo[] getSubTasks() {
        return subTasks;
    }

    public TaskInfo[] getChildTasks() {
        return childTasks;
    }

    public TaskInfo getMainTask() {
        return mainTask;
    }

    public DownloadStatus getAggregateStatus() {
        // A successful main task makes the whole group successful whatever the other members
        // report.
        if (mainTask != null && mainTask.getStatus() == DownloadStatus.STATUS_SUCCESS) {
            return DownloadStatus.STATUS_SUCCESS;
        }
        List<TaskInfo> list = new ArrayList<>();
        if (subTasks != null) {
            for (int i = 0; i < subTasks.length; i++) {
                list.add(subTasks[i]);
            }
        }
        if (childTasks != null) {
            for (int i = 0; i < childTasks.length; i++) {
                list.add(childTasks[i]);
            }
        }
        if (mainTask != null) {
            list.add(mainTask);
        }
        // Uses the same scan order as getFirstError, and the first member in one of the listed
        // states decides: OBB success, child paused and main downloading yields paused, because
        // child tasks come before the main task. Statuses outside the switch are passed over, and
        // a group with no such member, including one with no members at all, counts as successful.
        for (int i = 0; i < list.size(); i++) {
            TaskInfo task = list.get(i);
            if (task == null) {
                continue;
            }
            DownloadStatus status = task.getStatus();
            switch (status) {
                case STATUS_NONE:
                case STATUS_PENNDING:
                case STATUS_DOWNLOADING:
                case STATUS_FAILED:
                case STATUS_PAUSED:
                    return task.getStatus();
            }
        }
        return DownloadStatus.STATUS_SUCCESS;
    }

    /**
     * 将状态分发给所有任务,已成功的任务不会被置为暂停、等待或下载中
     */
    public void propagateStatus(DownloadStatus status) {
        // Members are updated in the order main, sub, then child tasks, and each non-null member
        // gets the status unless the guard below keeps its success.
        List<TaskInfo> list = new ArrayList<>();
        if (mainTask != null) {
            list.add(mainTask);
        }
        if (subTasks != null) {
            for (int i = 0; i < subTasks.length; i++) {
                list.add(subTasks[i]);
            }
        }
        if (childTasks != null) {
            for (int i = 0; i < childTasks.length; i++) {
                list.add(childTasks[i]);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            TaskInfo task = list.get(i);
            if (task != null) {
                // Any other status, such as failed or none, overwrites a success, so propagating
                // failed also marks finished members as failed.
                if (task.getStatus() == DownloadStatus.STATUS_SUCCESS &&
                        status == DownloadStatus.STATUS_PAUSED) {
                    continue;
                } else if (task.getStatus() == DownloadStatus.STATUS_SUCCESS &&
                        status == DownloadStatus.STATUS_PENNDING) {
                    continue;
                } else if (task.getStatus() == DownloadStatus.STATUS_SUCCESS &&
                        status == DownloadStatus.STATUS_DOWNLOADING) {
                    continue;
                }
                task.setStatus(status);
            }
        }
    }

    @Override
    public String getIdentifier() {
        // An empty custom identifier still counts as set; only null falls back to the plain
        // identifier.
        return customIdentifier == null ? identifier : customIdentifier;
    }
}
