/*
 * Fetches download metadata from a detail endpoint and fills a group download. The reply sets the
 * main task, the split child tasks and the OBB sub-tasks, each with a size, an md5 identifier, a
 * file name and a download link. setCallback makes up to three attempts. It picks the APK request
 * when customIdentifier is set and the AAB request when only identifier is set. ServerExceptions
 * flagged isServerError are retried; any other ServerException may show an error dialog and is
 * then rethrown. Each request records the end point it used, so nextEndPoint can offer one not yet
 * tried, and writes a diagnostic string to result.fetchUrl. The APK request can switch the main
 * task to a delta patch when the server's patch hash matches the hash PatchUtil2 computed from
 * filePath.
 */
package app.download;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.taptap.compat.account.base.bean.TapServerError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.Vector;

import app.download.api.DetailApi;
import app.download.error.ServerException;
import app.patch.DeviceInfo;
import app.patch.GsonProvider;
import app.patch.PatchUtil2;
import app.download.task.AbstractDownloadTask;
import app.download.task.GroupDownloadTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import xmx.tapdownload.bean.Patch;

public class ApkDetailTask extends GroupDownloadTask{
	/**
	 * Set to -1 in the constructor and again at the start of setCallback; -1 selects the
	 * no-argument common parameters.
	 */
	private long userId;
	/**
	 * End points already used by a request of this task, appended on every attempt, so duplicates
	 * are possible; nextEndPoint skips anything listed here.
	 */
	private Vector<String> endPoints;
	/**
	 * Rebuilt from filePath on every APK request; its hash is sent to the server and, on a match,
	 * the object is handed to mainTask.
	 */
	public Patch patch;
	/**
	 * fetchUrl holds a diagnostic: the raw body when the reply was parsed, or else the status code
	 * with the body, the exception name and message, or the JSON error text.
	 */
	public  DownloadInfoBean result;
	/**
	 * When false, no apk_hash is sent and any apk_patch in the reply is ignored, so the full APK
	 * is downloaded.
	 */
	private boolean patchEnabled = true;

	public ApkDetailTask(){
		super();
		this.userId = -1;
		endPoints = new Vector<>();
		this.result = new DownloadInfoBean();
	}

	// 默认开启patch
	public void setPatchEnabled(boolean isEnabled) {
		// Both request building and reply handling read this flag, so set it before setCallback
		// for it to apply to the next fetch.
		patchEnabled = isEnabled;
	}

	public void clearEndPoints() {
		// Forgets every recorded end point, so nextEndPoint starts again from the first configured
		// one.
		endPoints.clear();
	}

	/**
	 * Returns the first configured end point this task has not yet used, in config order. For
	 * example, with config [a, b, c] and a already used, it returns b. Returns null when all have
	 * been tried or reading the config throws JsonSyntaxException.
	 */
	public String nextEndPoint() {
		try {
			for (String e : com.taptap.compat.download.DownloadManager.getInstance().getConfig().getEndPoints()) {
				if (!endPoints.contains(e)) {
					return e;
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores the callback, then runs the metadata request up to three times and stops after the
	 * first attempt that returns normally. After three failed attempts it returns without
	 * throwing, and the tasks keep whatever the last attempt set.
	 */
	@Override
	public void setCallback(TaskIdentifiable.Holder callback) throws ServerException {
		super.setCallback(callback);
		userId = -1;
		for (int i = 0; i < 3; i++) {
			try {
				// customIdentifier takes priority over identifier; with neither set, no request is
				// made and the loop ends at once.
				if (customIdentifier != null) {
					requestApkDetail(callback);
					break;
				} else if (identifier != null) {
					requestAabDetail(callback);
					break;
				} else break;
			} catch (ServerException e) {
				// A ServerException not flagged isServerError ends all attempts. If it carries an
				// error dialog and an activity is tracked, the dialog is posted with runOnUiThread
				// so it is shown on the main thread.
				if (!e.isServerError()) {
					if (e.getServerError() != null && e.getServerError().getErrorDialog() != null) {
						final Activity activity = com.taptap.compat.account.base.utils.lifecycle.ActivityLifecycleTracker.currentActivity();
						if(activity != null && activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									com.taptap.compat.account.base.ui.dialog.AlertDialogHelper.INSTANCE.show(activity, e.getServerError().getErrorDialog(), null);
								}
							});
						}
					}
					throw e;
				} else {
					// A ServerException flagged isServerError is logged and the loop tries again.
					e.printStackTrace();
				}
			} catch (Exception e) {
				// Any other failure is logged and retried: I/O errors, JSON errors, a "success
				// false" reply, or a failed parse of an error body.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds signed form parameters and POSTs them. On success it maps the reply into mainTask, as
	 * either the full APK or a patch, and into the OBB sub-tasks.
	 */
	private void requestApkDetail(TaskIdentifiable.Holder callback) throws Exception {
		HashMap<String, String> inputParams = new HashMap<>();

		if (userId != -1) {
			inputParams.putAll(com.taptap.compat.account.tap.net.TapNet.commonParams(userId));
		} else {
			inputParams.putAll(com.taptap.compat.account.tap.net.TapNet.commonParams());
		}

		String identifier = getIdentifier();
		String _id = identifier;
		// Part 0 of the identifier is the id sent to the server; part 1, if present, becomes the
		// file-name prefix. For example, "123:game" gives id "123" and names like "game-base.apk".
		// Without ':' both keep the whole string; a null identifier leaves both null after the
		// logged exception.
		try {
			String[] ids = identifier.split(":");
			_id = ids[0];
			if(ids.length>1){
				identifier = ids[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		inputParams.put("id", _id);
		// node is added only when the session has a user id other than -1.
		if (com.taptap.compat.account.base.session.AccountSession.getInstance().getUserId() != -1) {
			inputParams.put("node", String.valueOf(com.taptap.compat.account.base.session.AccountSession.getInstance().getUserId()));
		}
		 patch = PatchUtil2.createPatch(com.taptap.compat.download.DownloadManager.getInstance().getContext(),filePath);

		// apk_hash is sent only when patching is on and a non-empty hash was computed, so the
		// server can offer a matching patch.
		if (patch != null && !TextUtils.isEmpty(patch.getApkHash()) && patchEnabled) {
			inputParams.put("apk_hash", patch.getApkHash());
		}
		if (callback == null) {
			callback = new TaskIdentifiable.Holder();
		}

		// An empty callback text falls back to the config's default end point. The Holder is kept
		// on the task, and its text is both sent as end_point and recorded in endPoints.
		if (TextUtils.isEmpty(callback.text)) {
			callback.text = com.taptap.compat.download.DownloadManager.getInstance().getConfig().getEndPoint();
		}
		this.callback = callback;

		inputParams.put("end_point", callback.text);
		endPoints.add(callback.text);
		// The signature covers only the parameters put so far, so sign must be added last; any
		// parameter added after this line is not covered.
		String sign = com.taptap.compat.account.tap.net.TapNet.sign(xmx.tap.http.NativeHttp.getNaverSecret(com.taptap.compat.download.DownloadManager.getInstance().getContext()), inputParams);
		inputParams.put("sign", sign);
		String url = null;

		// Logged-in sessions use the with-user path. The Authorization header is derived from this
		// url and "POST", so the url must be built first.
		if (com.taptap.compat.account.base.session.AccountSession.getInstance().isLogin()) {
			url = com.taptap.compat.account.tap.net.TapNet.url("/apk/v1/detail-with-user",true, new LinkedHashMap<>());
		} else {
			url = com.taptap.compat.account.tap.net.TapNet.url("/apk/v1/detail", true,new LinkedHashMap<>());
		}

		String responseBody;
		try {
			HashMap<String, String> headerParams = new HashMap<>();
			com.taptap.compat.account.base.session.AccountSession session = com.taptap.compat.account.base.session.AccountSession.getInstance();

			if (session.isLogin()) {
				String cookies = com.taptap.compat.account.base.display.AccountCookieUtils.getAuthorization(url, "POST");
				headerParams.put("Authorization", cookies);
				headerParams.put("Content-Type", "application/x-www-form-urlencoded");
			}

			Response<JsonElement> response = tap.net.api.TapApiManager.Companion.getInstance().getRetrofit().create(DetailApi.class).post(url, headerParams, inputParams).execute();
			// The error body is read as text, so the failure branch can store it in fetchUrl and
			// parse it.
			responseBody = response.isSuccessful() ? response.body().toString() : response.errorBody().string();

			if (!response.isSuccessful()) {
				int code = response.code();
				if (this.result != null) {
					this.result.fetchUrl = "responseCode:" + code + " " + responseBody;
				}

				TapServerError tapServerError = null;
				// For a 4xx reply, the body is parsed as an ApiResponse whose data holds the
				// server error, and that error's message replaces the body text. If this parsing
				// fails, its exception propagates in place of a ServerException, and setCallback
				// retries.
				if (code >= 400 && code < 500) {
					try {
						String serverError = GsonProvider.getGson().fromJson(responseBody, com.taptap.compat.account.tap.net.bean.ApiResponse.class).getData().toString();
						tapServerError = GsonProvider.getGson().fromJson(serverError, TapServerError.class);
						responseBody = tapServerError.getMessage();
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}
				// every unsuccessful response ends in a ServerException
				throw new ServerException(tapServerError, responseBody,code);
			}
		} catch (IOException e) {
			try {
				// Stores the exception class name and message, then rethrows for setCallback to
				// retry.
				this.result.fetchUrl = e.getClass().getSimpleName() + e.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			throw e;
		}
		try {
			com.taptap.compat.account.tap.net.bean.ApiResponse result = GsonProvider.getGson().fromJson(responseBody, com.taptap.compat.account.tap.net.bean.ApiResponse.class);
			this.result.fetchUrl = responseBody;
			// A reply with success false throws a plain Exception, which setCallback logs and
			// retries.
			if (!result.getSuccess()) throw new Exception("success false");
			JSONObject data = new JSONObject(result.getData().toString());

			boolean isPatch = false;
			JSONObject apkPatch = data.optJSONObject("apk_patch");

			// The patch is used only when patching is on, a local patch exists, its hash matches
			// hash_v2 and mainTask exists; otherwise the full APK path below runs.
			if (apkPatch != null && patchEnabled && patch != null) {
				String patchHash = apkPatch.optString("hash_v2");
				// The hash match is case-insensitive. The patch receives the md5 of the full apk,
				// and totalSize becomes the patch size, not the apk size.
				if (patch.getApkHash() != null && patch.getApkHash().equalsIgnoreCase(patchHash) && mainTask!=null) {
					String md5 = data.optJSONObject("apk").optString("md5");
					patch.setMd5(md5);
					mainTask.totalSize = apkPatch.optLong("size");
					mainTask.setResumable(true);//设置为补丁任务
					mainTask.setPatch(patch);
					// The patch's own md5 becomes the identifier; a random UUID is used when it is
					// missing, so the identifier is never empty.
					mainTask.identifier = apkPatch.optString("md5");
					if (TextUtils.isEmpty(mainTask.identifier)) {
						mainTask.identifier = UUID.randomUUID().toString();
					}
					String name = apkPatch.optString("name");

					mainTask.fileNameHint = buildFileName(name, identifier);
					if (TextUtils.isEmpty(mainTask.fileNameHint)) {
						try {
							mainTask.fileNameHint = buildFileName(data.optJSONObject("apk").optString("name") + ".patch", identifier);
						} catch (Exception e) {
							e.printStackTrace();
							mainTask.fileNameHint = mainTask.identifier + ".patch";
						}
					}

					// The download link points at the patch file, not the full APK.
					mainTask.customIdentifier = apkPatch.optString("download");
					isPatch = true;
				}
			}

			// The full APK path clears the resumable flag and the patch, so state left on mainTask
			// by an earlier patch match is reset.
			if (!isPatch) {
				JSONObject mainObj = data.optJSONObject("apk");

				// If the reply has no apk object or mainTask is null, mainTask is set to null and
				// the group has no main download.
				if (mainObj != null && mainTask!=null) {
					mainTask.setResumable(false);
					mainTask.setPatch(null);
					mainTask.totalSize = mainObj.optLong("size");
					mainTask.identifier = mainObj.optString("md5");
					if (TextUtils.isEmpty(mainTask.identifier)) {
						mainTask.identifier = UUID.randomUUID().toString();
					}
					String name = mainObj.optString("name");
					mainTask.fileNameHint = buildFileName(name, identifier);
					mainTask.customIdentifier = mainObj.optString("download");
				} else mainTask = null;
			}

			JSONArray obbs = data.optJSONArray("obbs");

			// Sub-task slot i is filled from obbs entry i, so both lists must be in the same
			// order. OBB names keep only the base name with no prefix. A non-empty dir sets subDir
			// for copyToObbDir. An absent or empty obbs array sets subTasks to null.
			if (obbs != null && obbs.length() > 0) {
				for (int i = 0; i < subTasks.length; i++) {
					ObbFileStore obbFileStore = subTasks[i];
					if (obbFileStore != null) {
						obbFileStore.totalSize = obbs.optJSONObject(i).optLong("size");
						obbFileStore.identifier = obbs.optJSONObject(i).optString("md5");
						String name = obbs.optJSONObject(i).optString("name");
						obbFileStore.fileNameHint = baseName(name);
						obbFileStore.customIdentifier = obbs.optJSONObject(i).optString("download");
						if (!obbs.optJSONObject(i).isNull("dir")) {
							String dir = obbs.optJSONObject(i).optString("dir");
							if (!TextUtils.isEmpty(dir))
								obbFileStore.subDir = dir;
						}
					}
				}
			} else subTasks = null;

		} catch (JSONException e) {
			try {
				// Records the JSON error text, then rethrows so setCallback logs it and retries.
				this.result.fetchUrl = "json exception " + e.getMessage();
			} catch (Exception ex) {
				try {
					ex.printStackTrace();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Follows the same flow as the APK request, but sends a signed GET with device abi and screen
	 * densities and has no patch handling. The reply also fills the split child tasks.
	 */
	private void requestAabDetail(TaskIdentifiable.Holder callback) throws Exception {
		HashMap<String, String> inputParams = new HashMap<>();

		if (userId != -1) {
			inputParams.putAll(com.taptap.compat.account.tap.net.TapNet.commonParams(userId));
		} else {
			inputParams.putAll(com.taptap.compat.account.tap.net.TapNet.commonParams());
		}

		String identifier = getIdentifier();
		String _id = identifier;
		try {
			// Here part 1 is the id and part 2 the file-name prefix. For example, "x:456:game"
			// gives id "456" and prefix "game". With no ':' the index fails, the exception is
			// logged, and the whole string is sent as id.
			String[] ids = identifier.split(":");
			_id = ids[1];
			if(ids.length>2){
				identifier = ids[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		inputParams.put("id", _id);
		if (com.taptap.compat.account.base.session.AccountSession.getInstance().getUserId() != -1) {
			inputParams.put("node", String.valueOf(com.taptap.compat.account.base.session.AccountSession.getInstance().getUserId()));
		}

		if (callback == null) {
			callback = new TaskIdentifiable.Holder();
		}

		if (TextUtils.isEmpty(callback.text)) {
			callback.text = com.taptap.compat.download.DownloadManager.getInstance().getConfig().getEndPoint();
		}
		this.callback = callback;

		inputParams.put("end_point", callback.text);
		// Added before signing so the signature covers them.
		inputParams.put("abi", DeviceInfo.getAbi());
		inputParams.put("screen_densities", DeviceInfo.getScreenDensities());
		endPoints.add(callback.text);
		String sign = com.taptap.compat.account.tap.net.TapNet.sign(xmx.tap.http.NativeHttp.getNaverSecret(com.taptap.compat.download.DownloadManager.getInstance().getContext()), inputParams);
		inputParams.put("sign", sign);
		String url = null;

		// A copy of the signed parameters, including sign, passed to the url builder for this GET;
		// the APK request passes an empty map instead.
		LinkedHashMap<String, String> interceptorParams = new LinkedHashMap<>(inputParams);

		if (com.taptap.compat.account.base.session.AccountSession.getInstance().isLogin()) {
			url = com.taptap.compat.account.tap.net.TapNet.url("/aab/v1/detail-with-user", false, interceptorParams);
		} else {
			url = com.taptap.compat.account.tap.net.TapNet.url("/aab/v1/detail-with-device", false,interceptorParams);
		}
		String responseBody;
		try {
			HashMap<String, String> headerParams = new HashMap<>();
			com.taptap.compat.account.base.session.AccountSession session = com.taptap.compat.account.base.session.AccountSession.getInstance();

			// The header depends on session.isLogin(); in the other case it is added only when the
			// lookup returns non-null.
			if (session.isLogin()) {
				String cookies = com.taptap.compat.account.base.display.AccountCookieUtils.getAuthorization(url, "GET");
				headerParams.put("Authorization", cookies);
			}else{
				String cookies = com.taptap.compat.account.base.display.AccountCookieUtils.getAuthorization(url, "GET");
				if(cookies != null)
					headerParams.put("Authorization",cookies);
			}
			Response<JsonElement> response = tap.net.api.TapApiManager.Companion.getInstance().getRetrofit().create(DetailApi.class).get(url, headerParams).execute();
			responseBody = response.isSuccessful() ? response.body().toString() : response.errorBody().string();

			if (!response.isSuccessful()) {
				int code = response.code();
				if (this.result != null) {
					this.result.fetchUrl = "responseCode:" + code + " " + responseBody;
				}

				TapServerError tapServerError = null;
				if (code >= 400 && code < 500) {
					try {
						String serverError = GsonProvider.getGson().fromJson(responseBody, com.taptap.compat.account.tap.net.bean.ApiResponse.class).getData().toString();
						tapServerError = GsonProvider.getGson().fromJson(serverError, TapServerError.class);
						responseBody = tapServerError.getMessage();
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}
				// every unsuccessful response ends in a ServerException
				throw new ServerException(tapServerError, responseBody,code);
			}
		} catch (IOException e) {
			try {
				this.result.fetchUrl = e.getClass().getSimpleName() + e.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			throw e;
		}
		try {
			com.taptap.compat.account.tap.net.bean.ApiResponse result = GsonProvider.getGson().fromJson(responseBody, com.taptap.compat.account.tap.net.bean.ApiResponse.class);
			this.result.fetchUrl = responseBody;
			if (!result.getSuccess()) throw new Exception("success false");

			JSONObject data = new JSONObject(result.getData().toString());

			JSONObject mainObj = data.optJSONObject("apk");

			// Fills mainTask the same way as the APK request's full-file path, or sets it to null
			// when apk is absent or mainTask is null.
			if (mainObj != null && mainTask!=null) {
				mainTask.setResumable(false);
				mainTask.setPatch(null);
				mainTask.totalSize = mainObj.optLong("size");
				mainTask.identifier = mainObj.optString("md5");
				if (TextUtils.isEmpty(mainTask.identifier)) {
					mainTask.identifier = UUID.randomUUID().toString();
				}
				String name = mainObj.optString("name");
				mainTask.fileNameHint = buildFileName(name, identifier);
				mainTask.customIdentifier = mainObj.optString("download");
			} else mainTask = null;

			JSONArray split = data.optJSONArray("splits");

			// Child task slot i is filled from splits entry i. Unlike OBB names, split names get
			// the identifier prefix. An absent or empty splits array sets childTasks to null.
			if (split != null && split.length() > 0) {
               for (int i = 0; i < childTasks.length; i++) {
                   AbstractDownloadTask task = childTasks[i];
                    if (task != null) {
                        task.totalSize = split.optJSONObject(i).optLong("size");
                        task.identifier = split.optJSONObject(i).optString("md5");
                       String name = split.optJSONObject(i).optString("name");

                        task.fileNameHint = buildFileName(name, identifier);
                        task.customIdentifier = split.optJSONObject(i).optString("download");
                    }
                }
            } else childTasks = null;

			JSONArray obbs = data.optJSONArray("obbs");

			if (obbs != null && obbs.length() > 0) {
				for (int i = 0; i < subTasks.length; i++) {
					ObbFileStore obbFileStore = subTasks[i];
					if (obbFileStore != null) {
						obbFileStore.totalSize = obbs.optJSONObject(i).optLong("size");
						obbFileStore.identifier = obbs.optJSONObject(i).optString("md5");
						String name = obbs.optJSONObject(i).optString("name");
						obbFileStore.fileNameHint = baseName(name);
						obbFileStore.customIdentifier = obbs.optJSONObject(i).optString("download");
						if (!obbs.optJSONObject(i).isNull("dir")) {
							String dir = obbs.optJSONObject(i).optString("dir");
							if (!TextUtils.isEmpty(dir))
								obbFileStore.subDir = dir;
						}
					}
				}
			} else subTasks = null;

		} catch (JSONException e) {
			try {
				this.result.fetchUrl = "json exception " + e.getMessage();
			} catch (Exception ex) {
				try {
					ex.printStackTrace();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			e.printStackTrace();
			throw e;
		}
	}

	public String buildFileName(String name, String id) {
		// Joins the prefix and the base name with '-'. For example, ("dl/base.apk", "game") gives
		// "game-base.apk"; a null id or null name shows up as the text "null".
		return id + "-" + baseName(name);
	}

	/**
	 * Keeps only the last path element, so a name from the server cannot carry directories. For
	 * example, "../../x.obb" gives "x.obb", and "." or ".." alone gives "".
	 */
	private static String baseName(String name) {
		if (name == null) return null;
		String base = new File(name).getName();
		return "..".equals(base) || ".".equals(base) ? "" : base;
	}
}
