/*
 * Records the details of one download attempt as a Gson-mapped bean: URLs, host, byte range,
 * server size, hosts tried, failure data, free space and save location. toString renders the bean
 * as JSON through the shared Gson from GsonProvider, so the record can be logged or stored as
 * text.
 */
package app.download;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

import app.patch.GsonProvider;

public class DownloadInfoBean {

    @SerializedName("Downloadurl")
    @Expose
    public String downloadUrl;
    @SerializedName("Title")
    @Expose
    public String title;
    @SerializedName("FetchUrl")
    @Expose
    public String fetchUrl;
    @SerializedName("Host")
    @Expose
    public String host;
    @SerializedName("PositionStart")
    @Expose
    public long positionStart;
    @SerializedName("PositionEnd")
    @Expose
    public long positionEnd;
    @SerializedName("ServerSize")
    @Expose
    public long serverSize;
    /**
     * Hosts tried so far, built up by appendTryPath as one string with each host prefixed by >>.
     */
    @SerializedName("TryPaths")
    @Expose
    public String tryPaths;
    @SerializedName("FailCode")
    @Expose
    public String failCode;
    @SerializedName("HeaderRes")
    @Expose
    public String headerRes;
    @SerializedName("ErrorMsg")
    @Expose
    public String errorMsg;
    @SerializedName("SavePath")
    @Expose
    public String savePath;
    @SerializedName("Space")
    @Expose
    public long space;
    @SerializedName("Prefix")
    @Expose
    public String prefix;
    @SerializedName("Source")
    @Expose
    public String source;
    public long startTime;
    public long endTime;

    /**
     * Starts from an empty string when nothing has been tried yet; for example, appending "a" then
     * "b" gives ">>a>>b".
     */
    public void appendTryPath(String host) {
        if (tryPaths == null) {
            tryPaths = "";
        }
        tryPaths += ">>" + host;
    }

    /**
     * A null connection is ignored, and any Throwable from reading the response header fields is
     * caught and printed, so callers never get an exception from here.
     */
    public void logResponseHeaders(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.getHeaderFields().toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same guards as logResponseHeaders, applied to the request properties.
     */
    public void logRequestHeaders(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.getRequestProperties().toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
