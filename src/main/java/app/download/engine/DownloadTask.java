/*
 * Downloads every file of one ApkDetailTask over HTTP: the sub tasks first, then the child tasks,
 * then the main task. It resumes from the saved byte offset, either into the target file or
 * through a PatchSession that builds the output from a patch. run() loads the saved state from the
 * DownloadStore and works through each unfinished TaskInfo. For each one, downloadWithRetries()
 * retries downloadFile() on failure and saves the result. downloadFile() opens a ranged
 * connection, writes the stream, saves progress, then checks the size and the MD5. pause() and
 * cancel() set volatile flags that the loops poll, so another thread can stop a running download.
 */
package app.download.engine;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taptap.compat.account.base.bean.TapServerError;
import android.view.Gravity;

import com.taptap.compat.account.base.display.ToastHelper;
import com.taptap.compat.download.DownloadManager;
import com.taptap.compat.download.R;
import com.taptap.compat.download.connet.TapConnectManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.download.ApkDetailTask;
import app.download.DownloadKey;
import app.download.EventLogger;
import app.download.ObbFileStore;
import app.download.PatchFileUtils;
import app.download.TaskIdentifiable;
import app.download.TaskInfo;
import app.download.buffer.PatchBuffer;
import app.download.db.DownloadStore;
import app.download.error.AuthException;
import app.download.error.CacheException;
import app.download.error.ChecksumException;
import app.download.error.CodedException;
import app.download.error.ConfigException;
import app.download.error.ErrorCodeException;
import app.download.error.FileMissingException;
import app.download.error.FileWriteException;
import app.download.error.HttpException;
import app.download.engine.error.InputStreamException;
import app.download.error.NetworkException;
import app.download.error.NoSpaceException;
import app.download.error.ParamException;
import app.download.error.ReadException;
import app.download.error.ResponseException;
import app.download.engine.error.SeekException;
import app.download.error.ServerException;
import app.download.error.StorageException;
import app.download.error.VerifyException;
import app.download.task.AbstractDownloadTask;
import app.patch.FileUtil;

import app.brivatia.patch.PatchException;
import app.brivatia.patch.PatchSession;
import app.download2.BufferedRandomAccessFile;
import app.download2.DownloadErrorMessage;
import app.download2.DownloadStatus;
import app.download2.DownloadStatusListener;
import xmx.tapdownload.bean.Patch;

public class DownloadTask implements Runnable {

    /**
     * Shared handler on the main looper; showUpdateFailed posts through it so the toast is shown
     * on the main thread whichever thread is downloading.
     */
    private static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Failure from the most recent downloadFile attempt; null after a successful attempt, and
     * re-thrown when downloadWithRetries decides not to retry.
     */
    private CodedException lastError;

    private ApkDetailTask taskInfo;

    private DownloadStore store;
    /**
     * Receives every status report (DOWNLOADING, SUCCESS, FAILED and so on) with an optional error
     * message.
     */
    private DownloadStatusListener listener;

    // flags
    private volatile boolean paused = false;
    /**
     * Both flags are volatile so that pause() or cancel() called from another thread is seen by
     * the read loop and the retry logic. A task that has been stopped has no way here to clear
     * them again.
     */
    private volatile boolean cancelled = false;
    /**
     * Set together with either flag and handed to FileUtil.md5OfFile, so pause or cancel can also
     * reach the hashing of a finished file.
     */
    private AtomicBoolean stopFlag = new AtomicBoolean(false);

    /**
     * Elapsed-realtime millisecond time of the last accepted saveUrl call; -1 means saveUrl has
     * never run, so the first call always goes through.
     */
    private long lastUrlTime = -1;
    /**
     * Passed as the server error into the AuthException raised when a task has no URL.
     */
    private TapServerError serverError = null;

    public DownloadTask(ApkDetailTask task, DownloadStore store, DownloadStatusListener listener) {
        this.taskInfo = task;
        this.store = store;
        this.listener = listener;
        paused = false;
    }

    /**
     * True once pause() or cancel() has run. Every loop and post-download step checks this before
     * doing more work.
     */
    private boolean isStopped() {
        return paused || cancelled;
    }

    /**
     * Takes the next endpoint from the task and, if there is one, forces it into the callback
     * holder through saveUrl(true, ...). Returns false when no endpoints are left, so the retry
     * then reuses the current URL.
     */
    private boolean refreshUrl() throws ServerException {
        String newUrl = taskInfo.nextEndPoint();
        if (!TextUtils.isEmpty(newUrl)) {
            saveUrl(true, newUrl);
            return true;
        }
        return false;
    }

    /**
     * Only sets flags: the running transfer stops at its next chunk, saves progress, and
     * downloadWithRetries turns a clean return into STATUS_PAUSED.
     */
    public void pause() {
        paused = true;
        stopFlag.set(true);
    }

    /**
     * Called when the retry logic gives up on a patch update and falls back to a full download.
     */
    void showUpdateFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.INSTANCE.showToast(DownloadManager.getInstance().getContext().getString(R.string.update_failed), 1, Gravity.CENTER);
            }
        });
    }

    /**
     * Like pause(), but downloadWithRetries maps a clean stop after cancel to STATUS_NONE. run()
     * does not report STATUS_NONE to the listener.
     */
    public void cancel() {
        cancelled = true;
        stopFlag.set(true);
    }

    @Override
    public void run() {
        // Locks on the task object, so two DownloadTask runs over the same ApkDetailTask never
        // interleave their store writes and downloads.
        synchronized (taskInfo) {
            if (isStopped()) {
                return;
            }
            try {
                // Forced refresh: resets the 20-minute URL timer and clears the holder's text
                // before any file is loaded.
                saveUrl(true, null);
                if (!paused && !cancelled) {
                    // Loads the persisted state of main, sub and child tasks so that downloaded
                    // sizes and statuses reflect earlier runs before anything is skipped or
                    // resumed.
                    if (taskInfo.getMainTask() != null) {
                        store.loadTask(taskInfo.getMainTask());
                    }
                    if ((taskInfo.getSubTasks() != null) && (taskInfo.getSubTasks().length > 0)) {
                        for (int i = 0; i < taskInfo.getSubTasks().length; i++) {
                            store.loadTask(taskInfo.getSubTasks()[i]);
                        }
                    }
                    if ((taskInfo.getChildTasks() != null) && (taskInfo.getChildTasks().length > 0)) {
                        for (int i = 0; i < taskInfo.getChildTasks().length; i++) {
                            store.loadTask(taskInfo.getChildTasks()[i]);
                        }
                    }
                    // Drops any endpoints left from an earlier run, so refreshUrl only walks the
                    // endpoints supplied for this run.
                    taskInfo.clearEndPoints();
                    TaskInfo mainInfo = taskInfo.getMainTask();
                    TaskInfo[] subs = taskInfo.getSubTasks();
                    TaskInfo[] imgs = taskInfo.getChildTasks();
                    if (mainInfo != null) {
                        // When every part is already complete, the store is updated and success is
                        // reported without any network access.
                        if (taskInfo.getAggregateStatus() == DownloadStatus.STATUS_SUCCESS) {
                            store.updateItem(taskInfo);
                            // already downloaded: report success directly
                            listener.onStatusChanged(taskInfo, DownloadStatus.STATUS_SUCCESS, null);
                            return;
                        }
                        taskInfo.propagateStatus(DownloadStatus.STATUS_DOWNLOADING);
                        store.updateItem(taskInfo);
                        listener.onStatusChanged(taskInfo, DownloadStatus.STATUS_DOWNLOADING, null);
                    } else {
                        DownloadErrorMessage message = new DownloadErrorMessage();
                        message.setError(new AuthException(taskInfo.extra + " : " + taskInfo.filePath, null, 1));
                        listener.onStatusChanged(taskInfo, DownloadStatus.STATUS_FAILED, message);
                        return;
                    }
                    // Gathers the unfinished parts in a fixed order: sub tasks, then child tasks,
                    // then the main task last. Parts whose saved status is SUCCESS are left out.
                    List<TaskInfo> remainder = new ArrayList<>();
                    if (subs != null) {
                        for (int i = 0; i < subs.length; i++) {
                            if (subs[i].getStatus() != DownloadStatus.STATUS_SUCCESS) {
                                remainder.add(subs[i]);
                            }
                        }
                    }
                    if (imgs != null) {
                        for (int i = 0; i < imgs.length; i++) {
                            if (imgs[i].getStatus() != DownloadStatus.STATUS_SUCCESS) {
                                remainder.add(imgs[i]);
                            }
                        }
                    }
                    if (mainInfo != null) {
                        if (mainInfo.getStatus() != DownloadStatus.STATUS_SUCCESS) {
                            remainder.add(mainInfo);
                        }
                    }
                    DownloadErrorMessage message = new DownloadErrorMessage();
                    // Starts from the aggregate status, so if the remainder list is empty that
                    // status is what gets reported.
                    DownloadStatus status = taskInfo.getAggregateStatus();
                    for (int i = 0; i < remainder.size(); i += 1) {
                        // Non-forced saveUrl: the URL slot is cleared again only when 20 minutes
                        // have passed since the last refresh.
                        saveUrl(false, null);
                        // The cast needs every remaining TaskInfo to be an AbstractDownloadTask.
                        AbstractDownloadTask task = (AbstractDownloadTask) remainder.get(i);
                        status = downloadWithRetries(taskInfo, task, message);
                        // Stops at the first part that fails or is interrupted. The status of that
                        // part becomes the overall result, and the later parts stay untouched.
                        if (!isStopped() && (status == DownloadStatus.STATUS_SUCCESS)) {
                            continue;
                        }
                        break;
                    }
                    // A paused or cancelled run reports nothing here. NONE and PAUSED are also not
                    // sent, so only real outcomes reach the listener.
                    if (!isStopped()) {
                        if (status != DownloadStatus.STATUS_NONE && status != DownloadStatus.STATUS_PAUSED) {
                            listener.onStatusChanged(taskInfo, status, message);
                        }
                    }
                } else {
                    return;
                }
            } catch (ServerException e) {
                taskInfo.propagateStatus(DownloadStatus.STATUS_FAILED);
                DownloadErrorMessage downloadErrorMessage = new DownloadErrorMessage();
                downloadErrorMessage.setError(e);
                listener.onStatusChanged(taskInfo, DownloadStatus.STATUS_FAILED, downloadErrorMessage);
            }
        }
    }

    /**
     * Strips a trailing ".tap" by renaming the file on disk. For example, "/d/game.apk.tap"
     * becomes "/d/game.apk". If the path has no such suffix or the rename fails, the original file
     * is returned, so callers must use the returned path.
     */
    private File removeTapSuffix(File file) {
        if (file.getAbsolutePath().endsWith(".tap")) {
            int index = file.getAbsolutePath().lastIndexOf(".tap");
            String succpath = file.getAbsolutePath().substring(0, index);
            File succFile = new File(succpath);
            if (file.renameTo(succFile)) {
                return succFile;
            }
        }
        return file;
    }

    /**
     * Throttles URL resets to once every 20 minutes (20 * 60 * 1000 = 1,200,000 ms) unless refresh
     * is true. An accepted call stores newUrl, possibly null, in the task's callback holder and
     * creates the holder if none exists.
     */
    private void saveUrl(boolean refresh, String newUrl) throws ServerException {
        if (lastUrlTime == -1
                || (SystemClock.elapsedRealtime() - lastUrlTime) >= 20 * 60 * 1000 || refresh) {
            lastUrlTime = SystemClock.elapsedRealtime();
        } else {
            return;
        }
        TaskIdentifiable.Holder holder = taskInfo.getCallback();
        if (holder == null) {
            holder = new TaskIdentifiable.Holder();
        }
        holder.text = newUrl;
        taskInfo.setCallback(holder);
    }

    /**
     * Runs downloadFile until it succeeds or fails in a way that should not be retried, then saves
     * the part's final status and error code. It returns SUCCESS, FAILED, PAUSED or NONE for run()
     * to act on.
     */
    private DownloadStatus downloadWithRetries(ApkDetailTask ti, AbstractDownloadTask task, DownloadErrorMessage message) {
        int errorCode;
        DownloadStatus status;
        try {
            errorCode = 0;
            lastError = null;
            // The counter only advances when a retry is chosen. For example, a run that fails with
            // HttpException every time makes six attempts: the sixth failure makes i equal 6, the
            // check "++i <= 5" fails, and lastError is thrown.
            for (int i = 0; ; ) {
                try {
                    downloadFile(task);
                    lastError = null;
                } catch (CodedException e) {
                    lastError = e;
                    lastError.printStackTrace();
                    boolean retry = false;
                    if (lastError instanceof ErrorCodeException) {
                        int code = ((ErrorCodeException) lastError).getMessageCode();
                        // HTTP 4xx codes count as retryable after switching to the next endpoint.
                        // Other codes, such as 5xx, are not retried.
                        if (code >= 400 && code < 500) {//response error code
                            retry = true;
                            refreshUrl();
                        }
                    } else if (lastError instanceof VerifyException) {
                        refreshUrl();
                        retry = true;
                    } else if (lastError instanceof ConfigException) {
                        retry = true;
                        refreshUrl();
                    } else if (lastError instanceof ResponseException) {
                        retry = true;
                        refreshUrl();
                    } else if (lastError instanceof FileWriteException) {
                        retry = true;
                        refreshUrl();
                        // Besides trying another endpoint, bumps the task's reference count before
                        // writing again.
                        task.increaseRefCount();
                    } else if (lastError instanceof HttpException) {
                        retry = true;
                        refreshUrl();
                    } else if (lastError instanceof ChecksumException) {
                        // Checksum and parameter failures are retried with a new endpoint only
                        // while the connection manager reports a network connection. When offline,
                        // they fail at once.
                        if (TapConnectManager.getInstance().isDisconnected()) {
                            retry = false;
                        } else {
                            retry = true;
                            refreshUrl();
                        }
                    } else if (lastError instanceof ParamException) {
                        if (TapConnectManager.getInstance().isDisconnected()) {
                            retry = false;
                        } else {
                            retry = true;
                            refreshUrl();
                        }
                    } else if ((lastError instanceof NoSpaceException)
                            || (lastError instanceof StorageException)) {
                        retry = false;
                    } else if (lastError instanceof FileMissingException) {
                        // A file deleted during the write is retried on the same URL. The next
                        // attempt finds currentSize larger than the file length and restarts from
                        // zero.
                        retry = true;
                    } else {
                        // The retry set just above is overwritten in both branches: offline means
                        // give up. Otherwise the main task is switched to a full, non-resumable
                        // download from byte 0, and the user is told the update failed.
                        if (lastError instanceof CacheException) {
                            retry = true;
                            if (TapConnectManager.getInstance().isDisconnected()) {
                                retry = false;
                            } else {
                                // fall back to a full download without the patch
                                taskInfo.setPatchEnabled(false);
                                if (taskInfo.mainTask != null) {
                                    taskInfo.mainTask.setPatch((Patch) null);
                                    taskInfo.mainTask.setResumable(false);
                                    taskInfo.mainTask.setDownloadedSize(0);
                                }
                                taskInfo.setCallback(taskInfo.getCallback());
                                showUpdateFailed();
                            }
                        }
                    }
                    // Waits one second between attempts. If the sleep is interrupted, the thread's
                    // interrupt flag is set again and the retry still goes ahead.
                    if (retry && ++i <= 5) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                            try {
                                Thread.currentThread().interrupt();
                            } catch (SecurityException e3) {
                                e3.printStackTrace();
                            }
                        }
                        continue;
                    }
                }
                // Reached when an attempt succeeded or the error is final. A null lastError leaves
                // the loop as success; otherwise the error goes to the outer catch.
                if (lastError == null) {
                    break;
                } else {
                    throw lastError;
                }
            }
            status = DownloadStatus.STATUS_SUCCESS;
        } catch (CodedException e4) {
            status = DownloadStatus.STATUS_FAILED;
            try {
                // Stores the message of the exception's cause. If the cause is null or the lookup
                // throws, the message becomes an empty string instead.
                taskInfo.result.errorMsg = e4.getCause().getMessage();
            } catch (Exception e) {
                taskInfo.result.errorMsg = "";
            }
            errorCode = e4.getErrorCode();
            e4.printStackTrace();
            message.setError(e4);
        }
        // A stopped task returns its raw status without saving, leaving the stored record to the
        // progress snapshots written inside downloadFile.
        if (isStopped()) {
            return status;
        }
        // downloadFile returns normally when it is stopped, so a SUCCESS seen with a flag set is
        // really a pause (PAUSED) or a cancel (NONE), and is not saved as complete.
        if (status == DownloadStatus.STATUS_SUCCESS) {
            if (paused) {
                status = DownloadStatus.STATUS_PAUSED;
            } else if (cancelled) {
                status = DownloadStatus.STATUS_NONE;
            } else {
                task.setStatus(status);
                store.saveTask(task);
            }
        } else {
            task.setStatus(status);
            task.setErrorCode(errorCode);
            store.saveTask(task);
        }
        return status;
    }

    /**
     * The patch path is taken only when the task is resumable and has a patch. Clearing either
     * one, as the CacheException fallback does, switches later steps to a plain file download.
     */
    private boolean hasPatch(TaskInfo task) {
        return task.isResumable() && (task.getPatch() != null);
    }

    /**
     * Performs one attempt for one part. It works out a trustworthy resume offset, requests the
     * rest with a Range header, then streams it into the file or the PatchSession, with progress
     * saved every MiB. It then checks the size and MD5 and finalizes the file. Every failure is
     * mapped to a CodedException subtype that downloadWithRetries uses to choose a retry. A pause
     * or cancel makes it return normally and skip the checks.
     */
    private void downloadFile(AbstractDownloadTask task) throws CodedException {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedRandomAccessFile output = null;
        PatchSession ps = null;
        PatchBuffer buffer = null;
        long totalSize = task.getTotalSize();
        taskInfo.result.serverSize = totalSize;
        File file = task.getFile();
        boolean success = false;
        String md5FromHttpHeaderInfo = null;
        try {
            taskInfo.result.savePath = file.getAbsolutePath();
            task.setSavePath(file.getAbsolutePath());
            // Saves the save path before any network work, so the stored record points at the file
            // even if this attempt fails.
            store.saveTask(task);
            String url = task.getCustomIdentifier();
            // A null URL fails at once with AuthException, which is not one of the retried types.
            if (url == null) {
                throw new AuthException(taskInfo.extra + " : " + taskInfo.filePath, serverError, 0);
            }
            URL downloadUrl;
            // A malformed URL leaves downloadUrl null. openConnection below then throws, and the
            // generic catch turns that into a NetworkException.
            try {
                downloadUrl = new URL(url);
            } catch (Exception e) {
                e.printStackTrace();
                downloadUrl = null;
            }
            long currentSize = task.getDownloadedSize();
            taskInfo.result.positionStart = currentSize;
            boolean isFinished;
            try {
                // A file already complete on disk skips the whole transfer and goes straight to
                // the size and checksum checks after the finally block.
                isFinished = currentSize == task.getTotalSize() && file != null && file.exists()
                        && file.length() == currentSize;
            } catch (Exception e) {
                e.printStackTrace();
                isFinished = false;
            }
            if (!isFinished) {
                try {
                    // resume only when the local state can be trusted
                    if (currentSize < task.getTotalSize()) {
                        if (!hasPatch(task)) {
                            if (currentSize > file.length()) {
                                currentSize = 0;
                            }
                        }
                    } else {
                        currentSize = 0;
                    }
                    if (hasPatch(task)) {
                        // The patched output is written beside the target with a ".tap" suffix.
                        // The patch cache file is keyed by the task identifier.
                        task.getPatch().setDstSavePath(file.getAbsolutePath() + ".tap");
                        File cacheFile = PatchFileUtils.getPatchFile(task.getIdentifier());
                        // A resume needs both the cache file and a patch output at least as long
                        // as the offset; otherwise it starts over at 0.
                        if (currentSize > 0) {
                            if (!cacheFile.exists()) {
                                currentSize = 0;
                            }
                        }
                        try {
                            String ss = task.getPatch().getDstSavePath();
                            File patchTempFile = new File(ss);
                            if (currentSize > patchTempFile.length()) {
                                currentSize = 0;
                            }
                            String cs = task.getPatch().getSourceDir();
                            File sourceApkFile = new File(cs);
                            ps = new PatchSession(currentSize, sourceApkFile, patchTempFile, cacheFile);
                            EventLogger.log(new DownloadKey("begin", taskInfo.filePath));
                        } catch (Exception e2) {
                            EventLogger.log(new DownloadKey("fail construct", taskInfo.filePath));
                            // If the session cannot be built, the patch cache is deleted so the
                            // next attempt starts clean. The CacheException then triggers the
                            // full-download fallback.
                            PatchFileUtils.deletePatchFile(task.getIdentifier());
                            throw new CacheException(e2, 0);
                        }
                    }
                    // Chooses the hash buffer. If a resume has no patch cache file, no buffer is
                    // used and the MD5 is later computed from the file. Any other resume restores
                    // the saved buffer state from task data. A fresh start begins an empty buffer.
                    if (currentSize > 0 && PatchFileUtils.getPatchFile(task.getIdentifier()) == null) {
                        buffer = null;
                    } else if (currentSize != 0) {
                        buffer = new PatchBuffer(task.getData());
                    } else {
                        buffer = new PatchBuffer(null);
                    }

                    urlConnection = (HttpURLConnection) downloadUrl.openConnection();
                    configureConnection(urlConnection, currentSize);
                } catch (IOException e) {
                    throw new FileWriteException(e, 0);
                } catch (Exception e) {
                    throw new NetworkException(e, 0);
                }

                int responseCode;
                try {
                    // Records the URL, the request headers and the free space before the response,
                    // so the result log holds them even if getResponseCode fails.
                    taskInfo.result.downloadUrl = downloadUrl.toString();
                    taskInfo.result.appendTryPath(downloadUrl.toString());
                    taskInfo.result.logRequestHeaders(urlConnection);
                    taskInfo.result.space = availableSpace(file);
                    responseCode = urlConnection.getResponseCode();
                    taskInfo.result.logResponseHeaders(urlConnection);
                } catch (SocketTimeoutException e) {
                    taskInfo.result.headerRes = null;
                    throw new ResponseException("", e, 0);
                } catch (IOException e) {
                    taskInfo.result.headerRes = null;
                    throw new HttpException("", e, 0);
                } catch (Exception e) {
                    taskInfo.result.headerRes = null;
                    throw new NetworkException(e, 1);
                }
                if (isStopped()) {
                    return;
                }
                // Only 200 and 206 are accepted. Any other code becomes ErrorCodeException, and
                // downloadWithRetries retries it only for 4xx.
                if (responseCode != HttpURLConnection.HTTP_OK &&
                        responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    throw new ErrorCodeException(String.valueOf(responseCode), 0);
                }
                try {
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e) {
                    throw new InputStreamException(e, 0);
                } catch (Exception e) {
                    throw new NetworkException(e, 2);
                }
                try {
                    output = new BufferedRandomAccessFile(file, "rw");
                } catch (Exception e) {
                    throw new StorageException(e, 0);
                }
                long length = parseContentLength(urlConnection);
                // The offset plus the reported length must equal the known total. For example,
                // total 10,000 and offset 4,000 need a length of 6,000. A server that ignores
                // Range and sends all 10,000 gives 14,000, so the attempt fails instead of
                // appending at the wrong place. A total of 0 skips this check.
                if (totalSize != 0 && (currentSize + length != totalSize)) {
                    throw new ParamException("check header not same!" + " response code: " + responseCode + "beging: " + currentSize + " connectlength : " + length + " serversize : " + totalSize + " url: " + downloadUrl.toString() + " serversize: " + totalSize, 0);
                }
                task.setDownloadedSize(currentSize);
                try {
                    // Writing starts at the resume offset, so bytes already on disk before it are
                    // kept.
                    output.seek(currentSize);
                } catch (Exception e) {
                    throw new SeekException(e, 1);
                }
                byte[] data = new byte[4096];
                try {
                    long time1 = System.currentTimeMillis();
                    // Within this loop result.startTime adds up bytes read and result.endTime adds
                    // up elapsed milliseconds between chunks.
                    taskInfo.result.startTime = 0;
                    taskInfo.result.endTime = 0;
                    int totalRead = 0;
                    while (true) {
                        int nRead = inputStream.read(data);
                        if (nRead == -1) {
                            break;
                        }
                        // Zero-byte reads are skipped without touching counters or timing.
                        if (nRead == 0) {
                            continue;
                        }
                        taskInfo.result.startTime += nRead;
                        long time2 = System.currentTimeMillis();
                        taskInfo.result.endTime += time2 - time1;
                        try {
                            if (!hasPatch(task)) {
                                // For plain downloads, the file's existence is checked before
                                // every write, so a file deleted during the transfer fails quickly
                                // with FileMissingException.
                                if (!file.exists()) {
                                    throw new FileMissingException(null, 0);
                                }
                                output.write(data, 0, nRead);
                            } else {
                                ps.update(data, nRead);
                            }
                            // Every received byte also goes to the buffer, whose MD5 is compared
                            // with the identifier later.
                            if (buffer != null) {
                                buffer.write(data, nRead);
                            }
                            currentSize += (long) nRead;
                            taskInfo.result.positionEnd = currentSize;
                            task.setDownloadedSize(currentSize);
                            totalRead += nRead;
                            // persist progress every 1 MiB or when stopping
                            if (totalRead >= 1048576 || isStopped()) {
                                if (hasPatch(task)) {
                                    ps.save();
                                } else {
                                    try {
                                        output.flush();
                                        output.getFD().sync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (buffer != null) {
                                    task.setData(buffer.toBytes());
                                }
                                store.saveTask(task);
                                totalRead = 0;
                            }
                            // Leaves right after the snapshot when stopping, so the saved offset
                            // matches what was written.
                            if (isStopped()) {
                                break;
                            }
                        } catch (IOException e) {
                            taskInfo.result.space = availableSpace(file);
                            throw new ReadException(e, 0);
                        }
                        time1 = time2;
                    }
                    output.flush();
                    // success is only set when the stream ended with no stop flag. A stopped
                    // transfer leaves it false, so the finally block saves resume state.
                    if (!isStopped()) {
                        md5FromHttpHeaderInfo = buffer != null ? buffer.getMd5() : null;
                        if (hasPatch(task)) {
                            ps.finish();
                        }
                        success = true;
                    }
                } catch (SocketTimeoutException e8) {
                    e8.printStackTrace();
                    throw new ConfigException(e8, 0);
                } catch (CodedException e) {
                    throw e;
                } catch (PatchException e) {
                    EventLogger.log(new DownloadKey("fail update", taskInfo.filePath));
                    PatchFileUtils.deletePatchFile(task.getIdentifier());
                    throw new CacheException(e, 3);
                } catch (IOException e6) {
                    e6.printStackTrace();
                    throw new VerifyException(taskInfo.result.toString(), e6, 0);
                } catch (Exception e9) {
                    e9.printStackTrace();
                    throw new NetworkException(e9, 3);
                }
            }
        } finally {
            // Cleanup runs on every path, including the early return after a stop. Each close is
            // guarded so that one failure does not skip the rest.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.flush();
                    output.getFD().sync();
                } catch (IOException e422) {
                    e422.printStackTrace();
                } finally {
                    try {
                        output.close();
                    } catch (Exception e423) {
                        e423.printStackTrace();
                    }
                }
            }
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e11) {
                    e11.printStackTrace();
                }
            }
            // After a failed or stopped transfer, the patch session and buffer state are saved for
            // the next resume. A failure to save the session deletes the patch cache and throws
            // CacheException from this finally block, which replaces any exception already in
            // flight.
            if (!success) {
                if (task.isResumable() && ps != null) {
                    try {
                        ps.save();
                        ps.release();
                        EventLogger.log(new DownloadKey("pause", taskInfo.filePath));
                    } catch (Exception e13) {
                        EventLogger.log(new DownloadKey("fail save", taskInfo.filePath));
                        PatchFileUtils.deletePatchFile(task.getIdentifier());
                        throw new CacheException(e13, 1);
                    }
                }
                if (buffer != null) {
                    task.setData(buffer.toBytes());
                    buffer.release();
                    store.saveTask(task);
                }
            }
        }
        // A stopped attempt returns here without checking, and downloadWithRetries converts that
        // into PAUSED or NONE.
        if (!paused && !cancelled) {
            // A plain download must end exactly at the total size. A short or missing file is
            // deleted, if present, and reported as ParamException.
            if (!hasPatch(task) && (!file.exists() || file.length() != totalSize)) {
                EventLogger.logError("DownloadTast", taskInfo.result.toString());
                if (file.exists()) {
                    FileUtil.deleteFile(file);
                }
                throw new ParamException(taskInfo.result.toString(), 1);
            }
            boolean checkSuccess = true;
            // The expected MD5 is the task identifier. It is compared with the buffer's hash when
            // there is one; otherwise a plain file is hashed from disk, which pause or cancel can
            // interrupt. A patched download with no buffer gets no identifier check here.
            if (md5FromHttpHeaderInfo != null) {
                checkSuccess = task.getIdentifier().equalsIgnoreCase(md5FromHttpHeaderInfo);
            } else if (!hasPatch(task)) {
                String realMd5 = FileUtil.md5OfFile(file.getAbsolutePath(), stopFlag);
                if (isStopped()) {
                    return;
                }
                checkSuccess = task.getIdentifier().equalsIgnoreCase(realMd5);
            }
            // On a mismatch the offset is reset to 0 and the saved file is deleted, so the retry
            // downloads everything again.
            if (!checkSuccess) {
                try {
                    task.setDownloadedSize(0);
                    FileUtil.deleteFile(new File(task.getSavePath()));
                } catch (Exception e16) {
                    e16.printStackTrace();
                }
                if (hasPatch(task)) {
                    EventLogger.log(new DownloadKey("fail md5 patch", taskInfo.filePath));
                }
                throw new ChecksumException(taskInfo.result.toString(), 1);
            }
            // A verified plain file loses its ".tap" suffix and the task's save path follows the
            // rename. OBB tasks also copy the final file into the OBB directory.
            if (!hasPatch(task)) {
                File succFile = removeTapSuffix(file);
                task.setSavePath(succFile.getAbsolutePath());
                if (task instanceof ObbFileStore) {
                    ((ObbFileStore) task).copyToObbDir(succFile, taskInfo.filePath);
                }
            } else if (task.getPatch().getMd5() != null) {
                // When the patch declares an MD5, the session's output hash must match it. This
                // fails when there is no session, for example when the transfer was skipped
                // because the file already looked complete.
                if (ps == null || !task.getPatch().getMd5().equalsIgnoreCase(ps.getHash())) {
                    EventLogger.log(new DownloadKey("fail md5  null == patchstate " + (ps == null), taskInfo.filePath));
                    throw new CacheException(new Throwable(), 2);
                }
                EventLogger.log(new DownloadKey("success", taskInfo.filePath));
            }
            // Waits one second after a finished download. An interrupted sleep sets the interrupt
            // flag again and ends the attempt normally.
            try {
                Thread.sleep((long) 1000);
            } catch (InterruptedException e14) {
                e14.printStackTrace();
                try {
                    Thread.currentThread().interrupt();
                } catch (SecurityException e15) {
                    e15.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the free bytes on the file system holding the file, or -1 if the query throws.
     * Before API 18 it multiplies blocks by block size, which is done in long; for example, 1,000
     * blocks of 4,096 bytes give 4,096,000.
     */
    private long availableSpace(File file){
        try{
            long available;
            int blockSize;
            StatFs stat = new StatFs(file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                return stat.getAvailableBytes();
            } else {
                available = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            return available * blockSize;
        } catch (Exception e){
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Sets timeouts of 5 seconds to connect and 20 seconds per read, and turns off caching.
     * Identity encoding is required so the body bytes match Content-Length and the file offsets
     * used for resuming.
     */
    private void configureConnection(HttpURLConnection urlConnection, long currentSize) throws IOException {
        urlConnection.setReadTimeout(1000 * 20);
        urlConnection.setConnectTimeout(1000 * 5);
        urlConnection.setRequestMethod("GET");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Accept-Encoding", "identity");//Forbid gzip or default
        urlConnection.setRequestProperty("Connection", "keep-alive");    //http's keep-alive
        urlConnection.setRequestProperty("Cache-Control", "no-cache");
        urlConnection.setInstanceFollowRedirects(true);

        // The Range header is sent only for a resume. An offset of 4,000 sends "bytes=4000-", so
        // the server is asked for everything from byte 4,000 onward.
        if (currentSize > 0) {
            urlConnection.addRequestProperty("Range", "bytes=" + currentSize + "-");
        }
    }

    /**
     * Reads Content-Length as a long so that bodies over 2 GB are measured correctly. If the
     * header is missing or not a number, it falls back to getContentLength().
     */
    private long parseContentLength(HttpURLConnection urlConnection) {
        String contentLengthStr = urlConnection.getHeaderField("content-length");
        long length = 0;
        try {
            length = Long.parseLong(contentLengthStr);
        } catch (Exception e) {
            length = urlConnection.getContentLength();
        }
        return length;
    }


}
