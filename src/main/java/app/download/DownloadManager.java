/*
 * Coordinates downloads on a fixed-size thread pool. It caches group tasks by identifier in tasks
 * and keeps the running DownloadTask for each identifier in runnables, writing each state change
 * to DownloadStore and sending it to one optional listener. startTask queues work, and its
 * per-task listener drops the runnable once the download reports failed, none, success or paused,
 * so the task can be started again. pauseTask and removeTask stop a runnable, reset its status and
 * persist it, and removeTask also deletes files on a background thread. getTask and getAllTasks
 * fill the cache lazily from the store.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.download.db.DownloadOpenHelper;
import app.download.db.DownloadStore;
import app.download.error.CodedException;
import app.download.error.VerifyException;
import app.download.task.AbstractDownloadTask;
import app.download.task.GroupDownloadTask;
import app.download2.DownloadErrorMessage;
import app.download2.DownloadStatus;
import app.download2.DownloadStatusListener;
import app.download.engine.DownloadTask;
import app.patch.FileUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class DownloadManager {
    /**
     * Core and max size are both poolSize and the queue is unbounded, so extra tasks wait in the
     * queue instead of being rejected. executor.remove can only take back a task that is still
     * waiting there.
     */
    private ThreadPoolExecutor executor;
    private Map<String, ApkDetailTask> tasks;
    /**
     * Created lazily by the first startTask, so every other reader checks it for null first.
     */
    private Map<String, DownloadTask> runnables;
    /**
     * Read each time a status arrives, so a listener set after a task starts still receives that
     * task's later updates.
     */
    private DownloadStatusListener listener = null;
    private DownloadStore database;

    public DownloadManager(Context ctx, String name, int poolSize) {
        executor = new ThreadPoolExecutor(poolSize, poolSize,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                // Pool threads are made non-daemon at priority 8, so the JVM keeps running while a
                // download thread is alive.
                Thread th = new Thread(r);
                if (th.isDaemon()) {
                    th.setDaemon(false);
                }
                th.setPriority(8);
                return th;
            }
        });

        database = DownloadStore.getInstance(new DownloadOpenHelper(ctx, name).getWritableDatabase());

        // Must exist before the cleaner starts, since the cleaner reads task save paths through
        // getAllTasks, which adds stored items to this map.
        tasks = new ConcurrentHashMap<>();

        // Runs once, before this instance has started any runnable, so the store's
        // pauseActiveTasks only ever acts on stored tasks.
        initDatabase();

        new ExpiredFileCleaner(this).startCleanup();
    }

    private void initDatabase() {
        database.pauseActiveTasks();
    }

    public void setListener(DownloadStatusListener listener) {
        this.listener = listener;
    }

    public void updateInfo(TaskInfo info) {
        database.saveTask(info);
    }

    public void pauseTask(GroupDownloadTask task) throws CodedException {
        // A task with no runnable was never started here or has already stopped, because the
        // wrapper listener in startTask removes stopped runnables. Such a task is rejected with
        // code 0.
        DownloadTask downloadTask = runnables != null ? runnables.get(task.getIdentifier()) : null;
        if (downloadTask == null) {
            throw new VerifyException("info not exist and can not pause", 0);
        }
        // The runnable is dropped before it is paused, so a later startTask for the same
        // identifier is not refused as already running.
        runnables.remove(task.getIdentifier());
        executor.remove(downloadTask);
        downloadTask.pause();

        task.propagateStatus(DownloadStatus.STATUS_PAUSED);
        database.updateItem(task);

        if (listener != null) {
            listener.onStatusChanged(task, DownloadStatus.STATUS_PAUSED, null);
        }
    }

    public boolean startTask(ApkDetailTask info) {
        if (info == null || info.getIdentifier() == null) {
            return false;
        }

        // A cached task that is pending, downloading or already succeeded is not started again. A
        // task in any other status may restart.
        GroupDownloadTask apkDetailTask = tasks.get(info.getIdentifier());
        if (apkDetailTask != null) {
            DownloadStatus aggregateStatus = apkDetailTask.getAggregateStatus();
            if (aggregateStatus == DownloadStatus.STATUS_PENNDING || aggregateStatus == DownloadStatus.STATUS_DOWNLOADING ||
                aggregateStatus == DownloadStatus.STATUS_SUCCESS) {
                EventLogger.debug("downloadmanager", "Task exist");
                return false;
            }
        }

        // Second guard: a live runnable for the identifier blocks a new start even when the cached
        // status would allow one.
        if (runnables != null && runnables.get(info.getIdentifier()) != null) {
            EventLogger.debug("downloadmanager", "Task runnable exist!");
            return false;
        }

        // Status is set to pending and saved before the runnable is queued, so the store and the
        // listener see pending before any update from the pool thread.
        info.propagateStatus(DownloadStatus.STATUS_PENNDING);
        database.updateItem(info);

        if (listener != null) {
            listener.onStatusChanged(info, DownloadStatus.STATUS_PENNDING, null);
        }

        tasks.put(info.getIdentifier(), info);

        DownloadTask downloadTask = new DownloadTask(info, database, new DownloadStatusListener() {
            @Override
            public void onStatusChanged(TaskIdentifiable task, DownloadStatus status, DownloadErrorMessage extra) {
                // Failed, none, success and paused all free the identifier's slot in runnables.
                // That is what lets pauseTask's check and startTask's guard treat the task as no
                // longer running.
                switch (status) {
                    case STATUS_FAILED:
                    case STATUS_NONE:
                    case STATUS_SUCCESS:
                    case STATUS_PAUSED:
                        if (runnables != null) runnables.remove(task.getIdentifier());
                        break;
                }
                if (DownloadManager.this.listener != null) {
                    DownloadManager.this.listener.onStatusChanged(task, status, extra);
                }
            }
        });
        if (runnables == null) {
            runnables = new ConcurrentHashMap<>();
        }
        runnables.put(info.getIdentifier(), downloadTask);

        // Returns true once the task is queued; the download itself runs later on a pool thread.
        executor.execute(downloadTask);
        return true;
    }

    public ApkDetailTask getTask(String identifier) {
        if (identifier == null) {
            return null;
        }

        // On a cache miss the lookup falls back to the store, and a found item is cached so later
        // calls return the same object.
        if (tasks.get(identifier) == null) {
            ApkDetailTask item = database.findItem(identifier);
            if (item != null) {
                tasks.put(identifier, item);
            }
        }

        ApkDetailTask apkDetailTask = tasks.get(identifier);
        if (apkDetailTask != null) {
            // check if the saved file still exists
            try {
                // A succeeded task whose main save path is set but whose file is gone is removed
                // through deleteTask, which resets it to none. The same object, now out of the
                // cache, is still returned, and any error here is printed and ignored.
                if (apkDetailTask.getAggregateStatus() == DownloadStatus.STATUS_SUCCESS) {
                    TaskInfo task = apkDetailTask.getMainTask();
                    if (task != null && !TextUtils.isEmpty(task.getSavePath()) &&
                        (!new File(task.getSavePath()).exists())) {
                        deleteTask((GroupDownloadTask) apkDetailTask);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apkDetailTask;
    }

    public List<ApkDetailTask> getAllTasks() {
        List<ApkDetailTask> allItems = database.getAllItems();
        if (allItems != null) {
            for (int i = 0; i < allItems.size(); i++) {
                // Stored items are added only when their identifier is not cached yet, so
                // in-memory objects, which may hold a newer status, take precedence over stored
                // copies.
                if (tasks == null || !tasks.containsKey(allItems.get(i).getIdentifier())) {
                    if(tasks != null)
                        tasks.put(allItems.get(i).getIdentifier(), allItems.get(i));
                }
            }
        }
        // Returns a fresh list in the map's iteration order, which is not defined.
        List<ApkDetailTask> apkDetailTasks = new ArrayList<>();

        if(tasks != null)
        apkDetailTasks.addAll(tasks.values());
        return apkDetailTasks;
    }

    public void deleteTask(GroupDownloadTask task) throws CodedException {
        // The main file is always deleted. Sub files are deleted only when FileUtil.isPackageInstalled
        // reports the package at filePath as not installed.
        removeTask(task, true,
            !FileUtil.isPackageInstalled(com.taptap.compat.download.DownloadManager.getInstance().getContext(), task.filePath));
    }

    /**
     * 同时删除补丁文件
     *
     * @param task
     * @param deleteMainFile 是否删除主文件
     * @param deleteSubFiles 是否删除子文件
     * @throws CodedException
     */
    public void removeTask(GroupDownloadTask task, boolean deleteMainFile, boolean deleteSubFiles) throws
        CodedException {

        //从任务表中移除
        if (task != null && task.getIdentifier() != null && tasks != null) {
            GroupDownloadTask apkDetailTask = tasks.get(task.getIdentifier());
            if (apkDetailTask != null) {
                apkDetailTask.propagateStatus(DownloadStatus.STATUS_NONE);
                tasks.remove(task.getIdentifier());
            }
        }
        //停止
        if (task != null && task.getIdentifier() != null && runnables != null) {
            // executor.remove only takes back a runnable that is still queued; cancel handles one
            // that is already running.
            DownloadTask downloadTask = runnables.get(task.getIdentifier());
            if (downloadTask != null) {
                runnables.remove(task.getIdentifier());
                executor.remove(downloadTask);
                downloadTask.cancel();
            }
        }

        List<String> nameList = new ArrayList<>();
        // task is dereferenced from here on without a null check, so callers must pass a non-null
        // task; the earlier checks only guard the map lookups.
        AbstractDownloadTask mainTask = task.mainTask;
        if (mainTask != null) {
            // The downloaded size is reset even when files are kept, so a restart counts from
            // zero.
            mainTask.setDownloadedSize(0);

            if (!TextUtils.isEmpty(mainTask.getSavePath())) {
                if (deleteMainFile) {
                    nameList.add(mainTask.getSavePath());
                    try {
                        // 同时删除补丁文件
                        if (mainTask.getPatch() != null) {
                            // The patch destination file is deleted together with the main file.
                            // Any exception from reading the patch is ignored, so the main file is
                            // still deleted.
                            nameList.add(mainTask.getPatch().getDstSavePath());
                        }
                    } catch (Exception e) {
                    }
                }
                // The save path is cleared even when deleteMainFile is false, so the task no
                // longer points at the kept file.
                mainTask.setSavePath((String)null);
            }
        }

        // 清理子任务文件
        if (task.childTasks != null && task.childTasks.length > 0) {
            // Child task files are deleted regardless of either flag.
            for (int i = 0; i < task.childTasks.length; i++) {
                task.childTasks[i].setDownloadedSize(0);

                if (!TextUtils.isEmpty(task.childTasks[i].getSavePath())) {
                    nameList.add(task.childTasks[i].getSavePath());
                    task.childTasks[i].setSavePath((String)null);
                }

            }
        }

        if (task.subTasks != null && task.subTasks.length > 0) {
            for (int i = 0; i < task.subTasks.length; i++) {
                task.subTasks[i].setDownloadedSize(0);
                if (!TextUtils.isEmpty(task.subTasks[i].getSavePath())) {
                    // Sub task files follow deleteSubFiles, but their save paths are cleared
                    // either way.
                    if (deleteSubFiles) {
                        nameList.add(task.subTasks[i].getSavePath());
                    }
                    task.subTasks[i].setSavePath((String)null);
                }
            }
        }

        for (int i = 0; i < nameList.size(); i++) {
            try {
                final File file = new File(nameList.get(i));
                // Each file that exists when checked is deleted on a background thread through
                // FileUtil.runInThread, so this method returns before deletion finishes. A failure
                // on one path does not stop the rest.
                if (file.exists()) {
                    FileUtil.runInThread(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            FileUtil.deleteFile(file);
                            return Unit.INSTANCE;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The reset task is written with insertItem only after all its sizes and paths have been
        // cleared.
        database.insertItem(task);
        //回调
        if (listener != null) {
            // Status is propagated to none here only when a listener is set. Without a listener
            // the task keeps its current status, unless it was the cached instance reset above.
            task.propagateStatus(DownloadStatus.STATUS_NONE);
            listener.onStatusChanged(task, DownloadStatus.STATUS_NONE, null);
        }

    }

    /**
     * Looks up stored tasks by the given string through the store's findItems; ExpiredFileCleaner
     * passes directory names here.
     */
    public List<ApkDetailTask> queryTasks(String url) {
        return database.findItems(url);
    }
}
