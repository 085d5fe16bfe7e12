/*
 * Download task for one OBB file. It saves into the shared obb directory, found by trimming the
 * package name off the app's own obb dirs. After the download, copyToObbDir can place an extra
 * copy under a subdirectory of external storage given by the server. ApkDetailTask fills in
 * subDir, size, md5, name and link from the detail reply.
 */
package app.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.download.task.AbstractDownloadTask;

public class ObbFileStore extends AbstractDownloadTask {
	/**
	 * Path relative to the external storage root; when null or empty, copyToObbDir does nothing.
	 */
	public String subDir = null;
	private String obbName;
	public ObbFileStore(String obbName){
		this.obbName = obbName;
	}
	
	/**
	 * Copies file, keeping its name, into <external root>/<subDir>/<pn>/ and creates the
	 * directories first. The copy is skipped if the canonical target lies outside the root. A
	 * separator is appended to the root, so a sibling such as /storage/emulated/0x does not pass
	 * as inside /storage/emulated/0. Errors are only logged.
	 */
	public void copyToObbDir(File file,String pn){
		if(!TextUtils.isEmpty(subDir))
		try{
			File baseDir = Environment.getExternalStorageDirectory();
			File obb_dir = new File(baseDir.getAbsolutePath()+"/"+subDir+"/"+pn);
			String basePath = baseDir.getCanonicalPath();
			if(!obb_dir.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)){
				return;
			}
			if(!obb_dir.exists()){
				obb_dir.mkdirs();
			}
			org.apache.commons.io.FileUtils.copyFile(file,new File(obb_dir ,file.getName()));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Turns each per-app obb dir into its parent by cutting off the package name; for example,
	 * /storage/emulated/0/Android/obb/com.example becomes /storage/emulated/0/Android/obb/. Dirs
	 * not ending in the package name leave null slots at the end of the array. With no context, or
	 * an empty first entry, it falls back to the external root's Android/obb/ path.
	 */
	@Override
	public String[] getSavePaths() {
		String[] savePaths;
		Context context=com.taptap.compat.download.DownloadManager.getInstance().getContext();

		if(context == null){
			savePaths = new String[1];
			savePaths[0] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/";
			return savePaths;
		}
		File[] files= ContextCompat.getObbDirs(context);
		if ( files!= null && files.length > 0) {
			savePaths = new String[files.length];
			int i = 0;
			for(int j = 0; j < files.length; j++) {
				File file = files[j];
				if(file!=null){
					String path = file.getAbsolutePath();
					String contextPath=context.getPackageName();
					if(path.endsWith(contextPath)){
						path = path.replace(contextPath, "");
						savePaths[i++] = path;
					} else if(path.endsWith(contextPath + "/")) {
						path = path.replace(contextPath + "/", "");
						savePaths[i++] = path;
					}
				}
			}
		} else {
			savePaths = null;
		}
		if(savePaths == null || savePaths.length == 0 || TextUtils.isEmpty(savePaths[0])) {
			savePaths = new String[1];
			savePaths[0] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/";
		}

		return savePaths;
	}

	public String getObbName() {
		return obbName;
	}

	@Override
	public void setSavePath(String savePoint) {
		super.setSavePath(savePoint);
	}
}
