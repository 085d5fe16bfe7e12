/*
 * Holds the state of one download (sizes, status, error code, target path, patch) and resolves the
 * file it writes to. getStatus checks a success status against the disk and downgrades it to
 * failed when the target file has vanished, or, while the resumable flag is set, when the patch's
 * output file has vanished. getFile reuses the existing partial file when bytes are already
 * recorded. Otherwise it picks the first writable candidate directory with room for the total size
 * and creates a fresh file there, or throws a coded exception explaining why no directory fit.
 */
package app.download.task;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.taptap.compat.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import app.download.EventLogger;
import app.download.ObbFileStore;
import app.download.TaskInfo;
import app.download2.BufferedRandomAccessFile;
import app.download2.DownloadStatus;
import app.download.error.CodedException;
import app.download.error.FileMissingException;
import app.download.error.NoSpaceException;
import app.download.error.PermissionException;
import app.download.error.StorageException;
import app.patch.FileUtil;

import xmx.tapdownload.bean.Patch;

public abstract class AbstractDownloadTask implements TaskInfo {

    public String fileNameHint;
    //目标文件地址
    public String filePath;
    public String identifier;
    public String customIdentifier;
    public long totalSize;
    public long downloadedSize;
    public int errorCode;
    public DownloadStatus status = DownloadStatus.STATUS_NONE;

    byte[] data;
    private Patch patch;


    /**
     * The resumable accessors read and write this flag under this object's lock; when it is set,
     * getFile names the new file after the identifier plus "_patch", and getStatus also checks the
     * patch output.
     */
    private boolean running = false;
    private int refCount = 0;
    // 候选的保存目录
    private String[] savePaths;

    @Override
    public void setResumable(boolean running) {
        synchronized (this) {
            this.running = running;
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean isResumable() {
        synchronized (this) {
            return running;
        }
    }


    @Override
    public long getDownloadedSize() {
        return downloadedSize;
    }


    @Override
    public String getSavePath() {
        return filePath;
    }


    @Override
    public int getErrorCode() {
        return errorCode;
    }


    public String[] getSavePaths() {
        return savePaths;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public synchronized Patch getPatch() {
        return patch;
    }

    @Override
    public DownloadStatus getStatus() {
        // Only a success status with a non-empty path is re-checked, so this getter can change the
        // status and error code as a side effect.
        if (status == DownloadStatus.STATUS_SUCCESS && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                // 已标记为下载成功但目标文件已不存在,标记为失败以便重新下载
                setStatus(DownloadStatus.STATUS_FAILED);
                // Category 20 with sub code 0 gives error code 2000.
                setErrorCode(new FileMissingException(null, 0).getErrorCode());
            } else if (running) {
                // 增量包成功后会有中间文件,如果被删除,也应该设置失败
                if (patch != null && patch.getDstSavePath() != null) {
                    if (!new File(patch.getDstSavePath()).exists()) {
                        // 只要中间文件不存在,则原文件也要删除再次下载
                        setStatus(DownloadStatus.STATUS_FAILED);
                        setErrorCode(new FileMissingException(null, 0).getErrorCode());
                        file.delete();
                    }
                }
            }
            return status;
        }
        return status;
    }

    public String getFileName() {
        // With no hint, each call returns a new random UUID, so a caller that needs the same name
        // twice must keep the first result.
        return TextUtils.isEmpty(fileNameHint) ? UUID.randomUUID().toString() : fileNameHint;
    }


    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public File getFile() throws CodedException {
        // A recorded partial size is trusted only if the save path names an existing file that
        // opens for read-write; otherwise progress resets to 0 and any leftover file at that path
        // is deleted.
        if (getDownloadedSize() > 0) {
            File file = null;
            BufferedRandomAccessFile randomAccessFile = null;
            try {
                file = new File(getSavePath());
                if (file.exists()) {
                    randomAccessFile = new BufferedRandomAccessFile(file, "rw");
                    randomAccessFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                randomAccessFile = null;
            }

            if (TextUtils.isEmpty(getSavePath()) || file == null || !file.exists() || randomAccessFile == null) {
                setDownloadedSize(0);
                if (!TextUtils.isEmpty(getSavePath())) {
                    FileUtil.deleteFile(new File(getSavePath()));
                }
            }
        }
        if (getDownloadedSize() > 0) {
            return new File(getSavePath());
        } else {
            String path = null;
            // This flag turns false once any candidate lacks room and stays false, so a space
            // shortage is reported ahead of permission or storage errors even when later
            // candidates fail for other reasons.
            boolean spaceOk = true;
            String[] savePaths = getSavePaths();
            if (savePaths != null && savePaths.length != 0) {
                for (int i = 0; i < savePaths.length; i++) {
                    String savePath = savePaths[i];
                    File file;
                    // For OBB stores the OBB name is concatenated straight onto the candidate path
                    // string, with no separator added.
                    if (this instanceof ObbFileStore) {
                        file = new File(savePath + ((ObbFileStore) this).getObbName());
                    } else {
                        file = new File(savePath);
                    }
                    if (!file.exists()) {
                        try {
                            boolean created = file.mkdirs();
                            EventLogger.log("create dir", file.getAbsolutePath() + " : " + created);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Paths that still don't exist after mkdirs, paths that are not directories,
                    // and unwritable directories are skipped without touching spaceOk.
                    if (!file.exists() || !file.isDirectory()) {
                        continue;
                    }
                    if (!file.canWrite()) {
                        continue;
                    }
                    // A probe file is created and opened inside the directory so that StatFs
                    // measures the filesystem that actually holds it; any exception during the
                    // probe skips this candidate.
                    File spaceFile = new File(file, ".tmp");
                    if (spaceFile.exists()) {
                        spaceFile.delete();
                    }
                    try {
                        spaceFile.createNewFile();
                        BufferedRandomAccessFile randomAccessFile = new BufferedRandomAccessFile(spaceFile, "rw");
                        randomAccessFile.close();
                        StatFs statfs = new StatFs(spaceFile.getAbsolutePath());
                        // getAvailableBytes exists from API 18; older levels multiply free blocks
                        // by block size, both widened to long first, so 1,000,000 blocks of 4096
                        // bytes gives 4,096,000,000 without overflowing int.
                        if (Build.VERSION.SDK_INT >= 18) {
                            if (statfs.getAvailableBytes() < getTotalSize()) {
                                spaceOk = false;
                                continue;
                            }
                        } else {
                            long blockSize = statfs.getBlockSize();
                            long blocks = statfs.getAvailableBlocks();
                            if (blocks * blockSize < getTotalSize()) {
                                spaceOk = false;
                                continue;
                            }
                        }
                        // The first candidate that passes every check wins, and later ones are not
                        // examined.
                        path = file.getAbsolutePath();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Errors are reported in this order: no space (OBB sub 0 gives 800, APK sub 1
                // gives 801), then missing write-storage permission, then a general storage error
                // (OBB sub 1 gives 701, APK sub 3 gives 703).
                if (TextUtils.isEmpty(path)) {
                    if (!spaceOk) {
                        if (this instanceof ObbFileStore) {
                            throw new NoSpaceException("OBB", 0);
                        } else {
                            throw new NoSpaceException("APK", 1);
                        }
                    }
                    int permissionCheck = ContextCompat.checkSelfPermission(DownloadManager.getInstance().getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // path is still null here, so this exception has no message; its code is
                        // 1900.
                        throw new PermissionException(path, 0);
                    }
                    if (this instanceof ObbFileStore) {
                        throw new StorageException("OBB", 1);
                    } else {
                        throw new StorageException("APK", 3);
                    }
                }
                File file;
                // Resumable tasks get a name built from the identifier plus "_patch"; other tasks
                // use the file name hint or a fresh UUID.
                if (this.isResumable()) {
                    file = new File(path, getIdentifier() + "_patch");
                } else {
                    file = new File(path, getFileName() != null ? getFileName() : getIdentifier());
                }
                // Any file already at the chosen name is removed first so the download starts from
                // an empty file; a failure to create it becomes storage sub code 2, i.e. 702.
                if (file.exists()) {
                    FileUtil.deleteFile(file);
                }
                try {
                    file.createNewFile();
                    return file;
                } catch (IOException e) {
                    throw new StorageException(e, 2);
                }
            } else {
                // With no candidate directories, the current save path is used as it is, with no
                // space or permission checks, or null is returned when no save path is set.
                if (getSavePath() != null) {
                    return new File(getSavePath());
                } else {
                    return null;
                }
            }
        }
    }


    public void increaseRefCount() {
        synchronized (this) {
            refCount++;
        }
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public synchronized void setPatch(Patch patch) {
        this.patch = patch;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void setSavePath(String filePath) {
        this.filePath = filePath;
    }


    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

}
