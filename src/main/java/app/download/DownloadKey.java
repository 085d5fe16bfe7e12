/*
 * Declares a key type constructed from an identifier string and a key string.
 */
package app.download;

public class DownloadKey {

    public DownloadKey(String identifier, String mKey) {}
}
