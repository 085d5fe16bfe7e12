/*
 * Temporary download task whose save location is an ordered list of candidate directories. A
 * configured save dir comes first when one is set. After it come a subfolder of the app's external
 * Downloads dir and a subfolder of its internal files dir. Their order depends on whether external
 * storage's Android/data can be listed.
 */
package app.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.download.task.AbstractDownloadTask;

public class TmpDirStorage extends AbstractDownloadTask{
	@Override
	public String getFileName() {
		return super.getFileName();
	}

	@Override
	public String[] getSavePaths() {
		String[] savePaths;
		Context context = com.taptap.compat.download.DownloadManager.getInstance().getContext();
		// With no context, the only candidate is the empty path.
		if(context == null) return new String[]{""};
		
		String ex_path = null;
		// Uses the app's external Downloads dir when it exists, or else a folder directly under
		// the external storage root.
		File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (downloadDir != null) {
			ex_path = downloadDir.getAbsolutePath() + "/taptaptmp";
		} else ex_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/taptaptmp";
		String in_path = null;
		File dir = context.getFilesDir();
		if (dir != null) {
			in_path = dir.getAbsolutePath() + "/taptap/tmp";
		}
		String saveDir = com.taptap.compat.download.DownloadManager.getInstance().getConfig().getSaveDir();
		if (saveDir != null) {
			// ex_path is set on both branches above, so the middle entry is ex_path; in_path can
			// be null if getFilesDir returned null.
			savePaths = new String[]{saveDir, ex_path == null ? in_path : ex_path, in_path};
		} else {
			try {
				if (ex_path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
					File privateDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
					// listFiles returns null when Android/data cannot be read, so internal storage
					// is tried first.
					if (privateDir.listFiles() == null) {
						// data dir not listable, prefer internal storage
						savePaths = new String[]{in_path, ex_path};
					} else
					{
						savePaths = new String[]{ex_path, in_path};
					}
				} else
				{
					savePaths = new String[]{ex_path, in_path};
				}
			} catch (Exception e) {
				// Any error while checking storage puts internal storage first.
				savePaths = new String[]{in_path, ex_path};
			}
		}
		return savePaths;
	}
}
