/*
 * Maps a patch md5 to files/tappatch/<md5>.s under the app's internal files directory; for
 * example, abc becomes tappatch/abc.s. Both methods create the directory if it is missing.
 */
package app.download;

import com.taptap.compat.download.DownloadManager;

import java.io.File;

public class PatchFileUtils {

    public static File getPatchFile(String md5) {
        File du_toolFile = new File(DownloadManager.getInstance().getContext().getFilesDir(), "/tappatch/");
        if (!du_toolFile.exists()) {
            du_toolFile.mkdirs();
        }
        return new File(du_toolFile, md5 + ".s");
    }

    /**
     * 删除 files/tappatch/ 目录下的 {md5}.s 补丁文件
     */
    public static void deletePatchFile(String md5) {
        // Any exception while building the path or deleting the file is swallowed, so callers
        // never see a failure.
        try {
            File du_toolFile = new File(DownloadManager.getInstance().getContext().getFilesDir(), "/tappatch/");
            if (!du_toolFile.exists()) {
                du_toolFile.mkdirs();
            }
            File fFile = new File(du_toolFile, md5 + ".s");
            if (fFile.exists()) {
                fFile.delete();
            }
        } catch (Exception e) {
        }
    }
}
