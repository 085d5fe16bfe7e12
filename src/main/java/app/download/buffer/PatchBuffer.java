package app.download.buffer;

import com.taptap.compat.download.DownloadManager;

import app.download.hash.Md5Delegate;

/**
 * The MD5 of the bytes downloaded so far, through the configured Md5Delegate. toBytes gives its
 * state to keep with the task, and a buffer made from that state goes on where it stopped.
 */
public class PatchBuffer {
    private final Md5Delegate delegate = DownloadManager.getInstance().getConfig().getMd5Delegate();
    private long handle = -1;

    public PatchBuffer(byte[] state) {
        if (delegate != null) {
            handle = delegate.init(state);
        }
    }

    public void write(byte[] data, int len) {
        if (handle != -1) {
            delegate.update(handle, data, len);
        }
    }

    public byte[] toBytes() {
        return handle != -1 ? delegate.save(handle) : null;
    }

    public String getMd5() {
        return handle != -1 ? delegate.digest(handle) : null;
    }

    public void release() {
        if (handle != -1) {
            delegate.release(handle);
            handle = -1;
        }
    }
}
