/*
 * A process-wide singleton that needs init before any task call. init builds the config, loads the
 * MD5 library when one is set, creates the poller and the task manager, and routes the manager's
 * status changes into dispatch. Each pending or downloading status enrols the task with the
 * poller, whose ticks come back through the shared progress callback and fan out to the callback
 * lists kept per identifier. addCallback also enrols a task that is already running, so a late
 * subscriber still gets progress.
 */
package com.taptap.compat.download;

import android.content.Context;

import com.taptap.compat.download.callback.DownloadCallback;
import com.taptap.compat.download.config.DownloadConfig;
import com.taptap.compat.download.config.DownloadConfigBuilder;
import com.taptap.compat.download.notification.DownloadService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.ApkDetailTask;
import app.download.TaskIdentifiable;
import app.download.error.CodedException;
import app.download.task.GroupDownloadTask;
import app.download2.DownloadErrorMessage;
import app.download2.DownloadStatus;
import app.download2.DownloadStatusListener;

/**
 * The one entry to downloads. app.download's DownloadManager runs the tasks and keeps them in its
 * database; app.download2's DownloadManager polls the running ones for progress and speed. Status
 * and progress go to the callbacks registered for a task's identifier, to the configured status
 * listeners and, with notifications enabled, to DownloadService.
 */
public class DownloadManager {
    /**
     * Built eagerly when the class loads; its config holds the builder defaults until init
     * replaces it.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private Context context;
    /**
     * With this default, getConfig never returns null before init.
     */
    private DownloadConfig config = new DownloadConfigBuilder().build();
    /**
     * manager and poller stay null until init. getTask and getSpeed check for that, but the other
     * task methods use manager directly and so need init first.
     */
    private app.download.DownloadManager manager;
    private app.download2.DownloadManager poller;
    /**
     * Maps an identifier to its callbacks. The concurrent map and copy-on-write lists keep the
     * loops in dispatch and onProgress undisturbed when callbacks are added or removed.
     */
    private final Map<String, List<DownloadCallback>> callbacks = new ConcurrentHashMap<>();

    /**
     * One instance is shared by every task handed to the poller, which asks it for the task
     * through getInfo and reports ticks through onProgress.
     */
    private final app.download2.DownloadManager.DownloadCallback progress = new app.download2.DownloadManager.DownloadCallback() {
        @Override
        public ApkDetailTask getInfo(String identifier) {
            return getTask(identifier);
        }

        @Override
        public void onProgress(String identifier, long speed, long total, long downloaded) {
            for (DownloadCallback callback : callbacksOf(identifier)) {
                // The argument order flips: a tick of speed 512, total 1000, downloaded 400
                // reaches callbacks as (400, 1000, 512).
                callback.onProgress(identifier, downloaded, total, speed);
            }
        }
    };

    /**
     * Call on the main thread: the progress poller ticks there.
     */
    public void init(Context context, DownloadConfigBuilder builder) {
        // Keeps the application context so that a passed activity is not held by the singleton.
        this.context = context.getApplicationContext();
        this.config = builder.build();
        // The MD5 library is loaded only when a delegate is configured, and before the task
        // manager is created.
        if (config.getMd5Delegate() != null) {
            config.getMd5Delegate().loadLib();
        }
        poller = new app.download2.DownloadManager();
        manager = new app.download.DownloadManager(this.context, config.getDbName(), config.getThreadCount());
        // From here on, every status change of the manager's tasks goes through dispatch.
        manager.setListener(new DownloadStatusListener() {
            @Override
            public void onStatusChanged(TaskIdentifiable task, DownloadStatus status, DownloadErrorMessage message) {
                dispatch(task, status, message);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public DownloadConfig getConfig() {
        return config;
    }

    private void dispatch(TaskIdentifiable task, DownloadStatus status, DownloadErrorMessage message) {
        String identifier = task.getIdentifier();
        // Every pending or downloading status enrols the task again; other statuses leave the
        // poller as it is.
        if (status == DownloadStatus.STATUS_PENNDING || status == DownloadStatus.STATUS_DOWNLOADING) {
            poller.addTask(identifier, progress);
        }
        // The notification service starts only on the pending status, only when notifications are
        // enabled, and only for group tasks.
        if (status == DownloadStatus.STATUS_PENNDING && config.isNotificationEnabled() && task instanceof GroupDownloadTask) {
            DownloadService.Result.start(context, (GroupDownloadTask) task);
        }
        // Configured listeners hear every task's change first, then the task's own callbacks hear
        // it.
        for (DownloadStatusListener listener : config.getStatusListeners()) {
            listener.onStatusChanged(task, status, message);
        }
        for (DownloadCallback callback : callbacksOf(identifier)) {
            callback.onStatusChanged(identifier, status, message);
        }
    }

    private List<DownloadCallback> callbacksOf(String identifier) {
        // A null identifier, or one with no callbacks, gives an empty list, so the loops need no
        // null check.
        List<DownloadCallback> list = identifier != null ? callbacks.get(identifier) : null;
        return list != null ? list : java.util.Collections.<DownloadCallback>emptyList();
    }

    public void addCallback(String identifier, DownloadCallback callback) {
        // The list is created on the first callback for an identifier; the same callback added
        // twice is kept only once.
        List<DownloadCallback> list = callbacks.get(identifier);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(identifier, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
        // A task that is already pending or downloading is enrolled now, because dispatch enrols
        // only when a status change arrives.
        ApkDetailTask task = getTask(identifier);
        if (task != null && (task.getAggregateStatus() == DownloadStatus.STATUS_DOWNLOADING
                || task.getAggregateStatus() == DownloadStatus.STATUS_PENNDING)) {
            poller.addTask(identifier, progress);
        }
    }

    public void removeCallback(String identifier, DownloadCallback callback) {
        List<DownloadCallback> list = callbacks.get(identifier);
        if (list != null) {
            // The list stays in the map even when its last callback is removed.
            list.remove(callback);
        }
    }

    public ApkDetailTask getTask(String identifier) {
        // Before init this returns null rather than throwing.
        return manager != null ? manager.getTask(identifier) : null;
    }

    public List<ApkDetailTask> getAllTasks() {
        return manager.getAllTasks();
    }

    public List<ApkDetailTask> getTasksByPackage(String packageName) {
        return manager.queryTasks(packageName);
    }

    public boolean startTask(ApkDetailTask task) {
        return manager.startTask(task);
    }

    public void pauseTask(GroupDownloadTask task) throws CodedException {
        manager.pauseTask(task);
    }

    /**
     * Deletes the task's rows and files; OBB files stay while the game is installed.
     */
    public void removeTask(GroupDownloadTask task) throws CodedException {
        manager.deleteTask(task);
    }

    public void removeTask(GroupDownloadTask task, boolean deleteSubFiles) throws CodedException {
        manager.removeTask(task, true, deleteSubFiles);
    }

    public long getSpeed(String identifier) {
        // Returns 0 before init.
        return poller != null ? poller.getSpeed(identifier) : 0;
    }

    /**
     * Gives the first OBB of the task for identifier the md5 and name that the game's data names.
     */
    public void setObbInfo(String identifier, String md5, String name) {
        ApkDetailTask task = getTask(identifier);
        // Does nothing when the task or its first sub task is missing.
        if (task == null || task.subTasks == null || task.subTasks.length == 0 || task.subTasks[0] == null) {
            return;
        }
        if (md5 != null) {
            // Only the first sub task changes, and a null md5 or name leaves that field as it was;
            // the change is made on the object that getTask returned.
            task.subTasks[0].identifier = md5;
        }
        if (name != null) {
            task.subTasks[0].fileNameHint = name;
        }
    }
}
