package xmx.tapdownload.bean;

/**
 * A patch update of an installed APK: the installed file and its hash, the md5 the patched APK
 * must have, and where the patched APK is written.
 */
public class Patch {
    private String sourceDir;
    private String apkHash;
    private String md5;
    private String dstSavePath;
    private String dstHash;

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getApkHash() {
        return apkHash;
    }

    public void setApkHash(String apkHash) {
        this.apkHash = apkHash;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDstSavePath() {
        return dstSavePath;
    }

    public void setDstSavePath(String dstSavePath) {
        this.dstSavePath = dstSavePath;
    }

    public String getDstHash() {
        return dstHash;
    }

    public void setDstHash(String dstHash) {
        this.dstHash = dstHash;
    }
}
