package app.download.hash;

/**
 * A resumable MD5: save hands out the state of a running digest, and init carries on from it.
 */
public interface Md5Delegate {
    void loadLib();

    long init(byte[] state);

    void update(long handle, byte[] buffer, int len);

    String digest(long handle);

    byte[] save(long handle);

    void release(long handle);
}
