/*
 * Deletes leftover download files in a background job started from the DownloadManager
 * constructor. A file in the temporary save directories counts as leftover when its absolute path
 * is not the main or child save path of any task from getAllTasks. A .obb.tap file counts as
 * leftover when the name of its directory matches no stored task through queryTasks. The job runs
 * only when CleanupPrefs says cleanup is due and write-external-storage permission is granted.
 */
package app.download;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.taptap.compat.download.prefs.CleanupPrefs;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.patch.FileUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 *  清理任务变动期间，残留的文件
 */
class ExpiredFileCleaner {
    private DownloadManager downloadManager;

    public ExpiredFileCleaner(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    private Set<String> collectTaskPaths() {
        List<ApkDetailTask> allTasks = downloadManager.getAllTasks();
        // A null task list is returned as a null set, which collectFiles treats as nothing to
        // collect.
        if (null == allTasks) {
            return null;
        }
        HashSet<String> MD5s = new HashSet<>();

        // Collects the main and child save paths of every task; these are the files the scan must
        // keep.
        for (ApkDetailTask task : allTasks) {
            MD5s.add(task.getMainTask().getSavePath());
            if (null != task.childTasks) {
                for (int i = 0; i < task.childTasks.length; i++) {
                    MD5s.add(task.childTasks[i].getSavePath());
                }
            }
        }
        return MD5s;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(com.taptap.compat.download.DownloadManager.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
    }

    private void cleanFiles() {
        TmpDirStorage tmpDirStorage = new TmpDirStorage();
        String[] savePaths = tmpDirStorage.getSavePaths();
        List<File> fileList = collectFiles(savePaths, collectTaskPaths());
        ObbFileStore obbFileStore = new ObbFileStore(null);
        // Only the first save path of the ObbFileStore is scanned for obb files.
        List<File> collectObbFiles = collectObbFiles(obbFileStore.getSavePaths()[0]);
        deleteFiles(fileList);
        deleteFiles(collectObbFiles);
    }

    private List<File> collectFiles(String[] savePaths, Set<String> exclude) {
        if (null != savePaths) {
            List<File> files = new ArrayList<>();
            File file;
            for (String path : savePaths) {
                String[] list = new File(path).list();
                if (null != list) {
                    for (String url : list) {
                        file = new File(path, url);
                        // 只收集不属于任何任务的文件
                        if (exclude != null && !exclude.contains(file.getAbsolutePath())) {
                            files.add(file);
                        }
                    }
                }
            }
            return files;
        }
        return null;
    }

    private List<File> collectObbFiles(String savePath) {
        File parentDir = new File(savePath);
        if (!parentDir.exists()) {
            return null;
        }
        // Only direct subdirectories are examined; files lying directly in the parent are ignored.
        File[] runtimeDirs = parentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (null != runtimeDirs && runtimeDirs.length > 0) {
            FileFilter obbFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only regular files ending in .obb.tap that sit directly inside the directory
                    // are collected, not nested ones.
                    return file.isFile() && file.getName().endsWith(".obb.tap");
                }
            };

            List<File> fileList = new ArrayList<>();
            for (File dir : runtimeDirs) {
                if (dir.isDirectory()) {
                    // The directory name is passed to queryTasks, and any matching stored task
                    // keeps every file in that directory.
                    List<ApkDetailTask> tasks = downloadManager.queryTasks(dir.getName());
                    if (null != tasks && !tasks.isEmpty()) {
                        continue;
                    }

                    File[] obbFiles = dir.listFiles(obbFilter);
                    if (null != obbFiles && obbFiles.length > 0) {
                        List<File> obbTmpFiles = Arrays.asList(obbFiles);
                        fileList.addAll(obbTmpFiles);
                    }
                }
            }
            return fileList;
        }
        return null;
    }

    private void deleteFiles(List<File> files) {
        if (null != files) {
            for (File file : files) {
                // The boolean returned by delete is not checked, so a file that cannot be deleted
                // is simply left in place.
                file.delete();
            }
        }
    }

    public void startCleanup() {
        if (CleanupPrefs.shouldCleanup()) {
            if (hasStoragePermission()) {
                // Cleanup runs off the calling thread, here the thread running the DownloadManager
                // constructor, and any Throwable inside is printed rather than propagated.
                FileUtil.runInThread(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        try {
                            cleanFiles();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return Unit.INSTANCE;
                    }
                });
                // Marked cleaned as soon as the job is handed off, whatever its outcome. Without
                // permission nothing is marked, so a later check may run the job.
                CleanupPrefs.markCleaned();
            }
        }
    }
}
