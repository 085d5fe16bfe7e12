/*
 * Turns a download failure into a user-facing string: setError stores the Throwable and returns
 * this for chaining, and toString picks a localized resource text by the exception's type, read
 * through the Context of the compat download library's singleton.
 */
package app.download2;

import android.content.Context;

import com.taptap.compat.download.DownloadManager;
import com.taptap.compat.download.R;

import app.download.error.AuthException;
import app.download.error.CacheException;
import app.download.error.ChecksumException;
import app.download.error.ConfigException;
import app.download.error.ErrorCodeException;
import app.download.error.FileWriteException;
import app.download.error.HttpException;
import app.download.error.NetworkException;
import app.download.error.NoSpaceException;
import app.download.error.ParamException;
import app.download.error.PatchException2;
import app.download.error.PermissionException;
import app.download.error.ReadException;
import app.download.error.ResponseException;
import app.download.error.StorageException;
import app.download.error.UrlException;
import app.download.error.VerifyException;

public class DownloadErrorMessage {
    /**
     * Null until setError is called; toString then returns an empty string.
     */
    public Throwable error ;
    public DownloadErrorMessage setError(Throwable throwable){
        error = throwable;
        return this;
    }
    @Override
    public String toString() {
        // Taken from the compat library's DownloadManager singleton, not from
        // app.download2.DownloadManager, and used only inside the branches below.
        final Context context = DownloadManager.getInstance().getContext();
        StringBuilder message = new StringBuilder() ;
        if(error != null) {
            // The first matching instanceof wins, so a type that extends another listed type must
            // sit above it to get its own text; any type not listed produces an empty string.
            if (error instanceof ResponseException) {
                message.append(context.getString(R.string.download_error_connect_overtime));
            } else if (error instanceof NetworkException) {
                message.append(context.getString(R.string.download_error_file_make));
            } else if (error instanceof StorageException) {
                // The exception message names the storage kind: "APK" is inserted as-is into the
                // directory text, "OBB" is replaced by the localized OBB label, and anything else,
                // including null, inserts an empty string.
                if (error.getMessage() != null && "APK".equals(error.getMessage())) {
                    message.append(String.format(context.getString(R.string.download_error_dir_make), "APK"));
                } else if (error.getMessage() != null && "OBB".equals(error.getMessage())) {
                    message.append(String.format(context.getString(R.string.download_error_dir_make), context.getString(R.string.download_obb)));
                } else {
                    message.append(context.getString(R.string.download_error_dir_make, ""));
                }
            } else if (error instanceof HttpException) {
                message.append(context.getString(R.string.download_error_no_response));
            } else if (error instanceof NoSpaceException) {
                message.append(context.getString(R.string.download_error_no_space));
            } else if (error instanceof FileWriteException) {
                message.append(context.getString(R.string.download_error_make_connection));
            } else if (error instanceof PatchException2) {
                message.append(context.getString(R.string.download_error_make_input));
            } else if (error instanceof VerifyException) {
                message.append(context.getString(R.string.download_error_other));
            } else if (error instanceof ConfigException) {
                message.append(context.getString(R.string.download_error_read_over));
            } else if (error instanceof ChecksumException) {
                message.append(context.getString(R.string.download_error_read_input));
            } else if (error instanceof ErrorCodeException) {
                // The exception's message becomes the format argument of the server-error text.
                message.append(context.getString(R.string.download_error_server, ((ErrorCodeException) error).getMessage()));
            } else if (error instanceof AuthException) {
                // A server-supplied error's own message takes precedence over the generic text.
                if (((AuthException) error).serverError != null) {
                    message.append(((AuthException) error).serverError.getMessage());
                } else {
                    message.append(context.getString(R.string.download_error_wrong_fetch));
                }
            } else if (error instanceof ReadException) {
                message.append(context.getString(R.string.download_error_write_error));
            } else if (error instanceof PermissionException) {
                message.append(context.getString(R.string.download_error_permission));
            } else if (error instanceof UrlException) {
                // UrlException and ParamException share the same resource text.
                message.append(context.getString(R.string.download_error_md5_check));
            }else if (error instanceof ParamException){
                message.append(context.getString(R.string.download_error_md5_check));
            } else if (error instanceof CacheException) {
                // The only branch that uses a fixed literal rather than a localized resource.
                message.append("省流量更新失败，设置中关闭后重新下载！");
            }
        }
        return message.toString() ;
    }
}
