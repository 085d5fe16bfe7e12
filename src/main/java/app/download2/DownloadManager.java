/*
 * Polls registered downloads on a Handler and reports their progress to each caller. addTask
 * registers a callback under an identifier and triggers an immediate poll. Every 500 ms
 * ProgressHandler then copies the registry, asks each callback for its ApkDetailTask, computes a
 * per-identifier speed with SpeedCalculator and calls onProgress. Entries whose task is gone,
 * finished, paused, failed or idle get a last report and are dropped, and polling stops by itself
 * once the registry is empty.
 */
package app.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.download.ApkDetailTask;
import app.download.task.AbstractDownloadTask;
import app.download.task.GroupDownloadTask;

public class DownloadManager {
    /**
     * Gates rescheduling: poll ticks are queued only while this is true.
     */
    private boolean started = true;
    /**
     * Built with the no-argument Handler constructor while this manager is constructed, so it runs
     * on the constructing thread's Looper, and that thread must have one.
     */
    private ProgressHandler handler = new ProgressHandler(this);
    /**
     * Identifier-to-callback registry; addTask and the handler synchronize on the map itself.
     */
    private HashMap<String, DownloadCallback> tasks = new HashMap<String, DownloadCallback>();

    /**
     * Throws unless called on the main Looper's thread.
     */
    private void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("dwnFile method must call in Main Thread");
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the live map, not a copy; code that changes it from another thread must synchronize
     * on it as addTask does.
     */
    public HashMap<String, DownloadCallback> getTasks() {
        return tasks;
    }

    /**
     * 添加任务
     */
    public void addTask(String identifier, DownloadCallback callback) {
        // Ignores empty identifiers and null callbacks; adding the same identifier again replaces
        // the earlier callback.
        if (TextUtils.isEmpty(identifier) || callback == null) {
            return;
        }
        // Locks the map so this can run off the main thread while the handler copies it; each add
        // queues an immediate poll through scheduleUpdate.
        synchronized (tasks) {
            tasks.put(identifier, callback);
            if (tasks.size() > 0) {
                handler.scheduleUpdate();
            } else {
                handler.stop();
            }
        }
    }

    public void removeTask(String identifier) {
        // Unlike addTask this requires the main thread, and it also drops the identifier's speed
        // history so a later re-add starts again from speed 0.
        checkMainThread();
        if (!TextUtils.isEmpty(identifier)) {
            tasks.remove(identifier);
            handler.removeSpeedCalculator(identifier);
        }
        // With nothing left registered, stop clears every speed calculator and cancels the queued
        // tick.
        if (tasks.size() > 0) {
            handler.scheduleUpdate();
        } else {
            handler.stop();
        }
    }

    /**
     * Returns the last computed speed, or 0 when the identifier has no calculator.
     */
    public long getSpeed(String identifier) {
        return handler.getSpeed(identifier);
    }

    /**
     * Static, with a weak reference to its manager, so queued messages do not keep the manager
     * alive; once the manager is collected, ticks are ignored.
     */
    public static class ProgressHandler extends Handler {
        private HashMap<String, SpeedCalculator> speedCalculators = new HashMap<>();
        public WeakReference<DownloadManager> taskRef;

        public ProgressHandler(DownloadManager task) {
            this.taskRef = new WeakReference<>(task);
        }

        public long getSpeed(String identifier) {
            SpeedCalculator calculator = speedCalculators.get(identifier);
            return calculator != null ? calculator.speed : 0;
        }

        public void removeSpeedCalculator(String identifier) {
            speedCalculators.remove(identifier);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message code 1 is the poll tick; other codes are ignored.
            if (msg.what != 1) return;
            final DownloadManager task = taskRef.get();
            if (task == null) return;
            HashMap<String, DownloadCallback> tasks = task.getTasks();
            // Returning here without rescheduling is what ends the polling loop once the registry
            // is empty.
            if (tasks.size() <= 0) {
                return;
            }
            Iterator<Map.Entry<String, DownloadCallback>> iter;
            synchronized (tasks) {
                // Iterates a copy made under the lock, so the registry can change during callbacks
                // without a ConcurrentModificationException and the lock is not held while
                // callbacks run.
                iter = new HashMap<String, DownloadCallback>(tasks).entrySet().iterator();
            }
            List<String> removed = new ArrayList<String>();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                String identifier = (String) entry.getKey();
                DownloadCallback callback = (DownloadCallback) entry.getValue();
                // A null task means the callback no longer knows this download, and it is dropped
                // without a final report.
                final GroupDownloadTask downloadTask = callback.getInfo(identifier);
                if (downloadTask == null) {
                    removed.add(identifier);
                    continue;
                }

                long totalSize = downloadTask.getTotalSize();
                long downloadedSize = downloadTask.getDownloadedSize();
                DownloadStatus status = downloadTask.getAggregateStatus();
                // The two active states keep the entry; each of the other listed states reports
                // once and then removes it.
                switch (status) {
                    case STATUS_PENNDING:
                    case STATUS_DOWNLOADING:
                        long speed = updateSpeed(identifier, downloadedSize);
                        callback.onProgress(identifier, speed, totalSize, downloadedSize);
                        break;
                    case STATUS_SUCCESS:
                        // For a finished group the file sizes on disk are summed instead of the
                        // tracked counters: the patched destination when the main task has a
                        // patch, otherwise its save path, plus each sub and child task's saved
                        // file. Empty paths are skipped, and File.length() gives 0 for a file that
                        // does not exist.
                        String mainTaskPath = null;
                        if (downloadTask.mainTask != null && downloadTask.mainTask.getPatch() != null) {
                            mainTaskPath = downloadTask.mainTask.getPatch().getDstSavePath();
                        } else if (downloadTask.mainTask != null) {
                            mainTaskPath = downloadTask.mainTask.getSavePath();
                        }
                        long size = 0;
                        if (!TextUtils.isEmpty(mainTaskPath)) {
                            size = new File(mainTaskPath).length();
                        }

                        if (downloadTask.subTasks != null && downloadTask.subTasks.length > 0) {
                            for (int i = 0; i < downloadTask.subTasks.length; i++) {
                                AbstractDownloadTask subTask = downloadTask.subTasks[i];
                                if (subTask == null) continue;
                                String subTaskPath = subTask.getSavePath();
                                if (TextUtils.isEmpty(subTaskPath)) {
                                    continue;
                                }
                                size += new File(subTaskPath).length();
                            }
                        }

                        if (downloadTask.childTasks != null && downloadTask.childTasks.length > 0) {
                            for (int i = 0; i < downloadTask.childTasks.length; i++) {
                                AbstractDownloadTask childTask = downloadTask.childTasks[i];
                                if (childTask == null) continue;
                                String childTaskPath = childTask.getSavePath();
                                if (TextUtils.isEmpty(childTaskPath)) {
                                    continue;
                                }
                                size += new File(childTaskPath).length();
                            }
                        }
                        long speed2 = updateSpeed(identifier, size);
                        // Passing the summed size as both total and downloaded lets the caller
                        // show completion as 100%.
                        callback.onProgress(identifier, speed2, size, size);
                        removed.add(identifier);
                        break;
                    case STATUS_PAUSED:
                    case STATUS_FAILED:
                    case STATUS_NONE:
                        long speed3 = updateSpeed(identifier, downloadedSize);
                        callback.onProgress(identifier, speed3, totalSize, downloadedSize);
                        removed.add(identifier);
                        break;

                    default:
                        break;
                }
            }

            // Removal happens after the loop and under the lock, so entries added meanwhile are
            // kept; the speed calculators of removed entries remain until stop or removeTask.
            if (removed.size() > 0) {
                synchronized (tasks) {
                    for (String identifier : removed) {
                        tasks.remove(identifier);
                    }
                }
            }
            boolean active = task.isStarted();
            if (active) {
                // Clearing queued ticks first keeps at most one tick pending, so polls stay 500 ms
                // apart.
                this.removeMessages(1);
                this.sendEmptyMessageDelayed(1, 500);
            }
        }

        /**
         * Clears every speed history and the queued tick; a later scheduleUpdate restarts polling.
         */
        public void stop() {
            speedCalculators.clear();
            this.removeMessages(1);
        }

        /**
         * Replaces any delayed tick with one delivered at once, so new work is reported without
         * waiting up to 500 ms.
         */
        public void scheduleUpdate() {
            try {
                final DownloadManager task = taskRef.get();
                if (task == null) return;
                boolean active = task.isStarted();
                if (active) {
                    this.removeMessages(1);
                    this.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The first call for an identifier creates a calculator whose baseline is total and whose
         * speed is forced to 0. Later calls feed the new total, and the speed changes only when at
         * least a second has passed since the last recalculation.
         */
        private long updateSpeed(String identifier, long total) {
            SpeedCalculator calculator = speedCalculators.get(identifier);
            if (calculator != null) {
                calculator.update(calculator.totalBytes, total);
            } else {
                SpeedCalculator created = new SpeedCalculator(0, total);
                // The constructor's own recalculation runs at once because lastTime starts a
                // second back, so without this it would report nearly the whole total as one
                // second's transfer.
                created.speed = 0;
                speedCalculators.put(identifier, created);
            }
            return speedCalculators.get(identifier).speed;
        }
    }

    /**
     * Derives a per-second rate from successive totals sampled at least 1000 ms apart.
     */
    private static class SpeedCalculator {
        private long totalBytes;
        private long currentBytes;
        private long lastBytes;
        /**
         * Starts a second in the past so the first recalculate call passes the 1000 ms check.
         */
        protected long lastTime = System.currentTimeMillis() - 1000L;
        long speed;

        public SpeedCalculator(long currentBytes, long totalBytes) {
            update(currentBytes, totalBytes);
        }

        public void update(long currentBytes, long totalBytes) {
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
            this.recalculate();
        }

        public void recalculate() {
            long timeSpan = System.currentTimeMillis() - this.lastTime;
            // Calls less than a second apart keep the previous speed, so with 500 ms polling the
            // speed changes on about every other tick.
            if (timeSpan < 1000L) {
                return;
            }
            this.lastTime = System.currentTimeMillis();
            // A total below the last sample, such as after a restart, counts as 0 instead of
            // producing a negative speed.
            long bytesDiff = totalBytes < lastBytes ? 0 : totalBytes - lastBytes;
            // Example: lastBytes 2,000,000 and a total of 3,500,000 after 1,500 ms give 1000 *
            // 1,500,000 / 1,500 = 1,000,000 per second; multiplying before dividing keeps
            // millisecond precision.
            speed = 1000L * bytesDiff / timeSpan;
            lastBytes = this.totalBytes;
        }
    }

    public interface DownloadCallback {
        /**
         * Returning null drops the identifier from polling.
         */
        ApkDetailTask getInfo(String identifier);

        /**
         * Called on the handler's thread on each tick while the download is active, and once more
         * on a finishing state; on success, total and downloaded are the summed file sizes.
         */
        void onProgress(String identifier, long speed, long total, long downloaded);
    }
}
