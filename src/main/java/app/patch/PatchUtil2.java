/*
 * Computes an MD5 fingerprint of an installed package's APK and wraps it, with the APK path, in a
 * Patch. The APK path comes from DownloadManager's package-info provider. getApkHash feeds one
 * digest with every non-directory META-INF entry in name order and then the final 1 MiB of the
 * file, and returns lowercase hex. createPatch looks up the same path and calls getApkHash. Both
 * return null on failure instead of throwing.
 */
package app.patch;

import android.content.Context;
import android.util.Log;

import com.taptap.compat.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import xmx.tapdownload.bean.Patch;

public class PatchUtil2 {


//gen apk hash from the META-INF entries and the last 1 MB of the apk
    public static String getApkHash(Context context, String packageName) {
        ZipFile zipFile = null;
        try {

            String interfacedir = DownloadManager.getInstance().getConfig().getPackageInfoProvider().getPackageInfo(context, packageName,0).
                    applicationInfo.sourceDir;
            //generate md5
            final File apkFile = new File(interfacedir);
            // APKs shorter than 1 MiB (1,048,576 bytes) give null, which also keeps the seek
            // offset below from going negative.
            if(apkFile.length()<1024*1024) {
                return null;
            }
            zipFile = new ZipFile(apkFile);



            // 通过ZipFile 获得 Entry 中解析出 META-INF 文件夹下的所有内容
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            List<ZipEntry> metaInfs = new ArrayList<>();
            while (entries.hasMoreElements()) {
                // 得到条目名称
                ZipEntry enumerationEntry = entries.nextElement();
                final String entryName = enumerationEntry.getName();
                // Matching is a plain name prefix; directory entries carry no data, so they are
                // left out.
                if (entryName.startsWith("META-INF") && !enumerationEntry.isDirectory()) {
                    // 记录每个文件的信息
                    metaInfs.add(enumerationEntry);
                }
            }
            // Sorting by name makes the digest independent of the order of entries in the zip
            // directory, so identical content always hashes identically.
            Collections.sort(metaInfs, new Comparator<ZipEntry>(){
                @Override
                public int compare(ZipEntry entry, ZipEntry entry1) {
                    return entry.getName().compareTo(entry1.getName());
                }
            });

            // The same digest takes the META-INF bytes first and the file tail second; swapping
            // that order changes the result.
            final MessageDigest md5 = MessageDigest
                    .getInstance("md5");
            for(int j = 0; j < metaInfs.size(); j++) {
                InputStream inputStream = zipFile.getInputStream(metaInfs.get(j));
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        md5.update(buf, 0, len);
                    }
                }finally {
                    if(inputStream!=null) {
                        inputStream.close();
                    }
                }

            }

            RandomAccessFile randomAccessFile = new RandomAccessFile(apkFile, "r");
            try {

                long count = 1024*1024;

                // Reading starts at length minus 1 MiB; for example, a 5,000,000-byte file starts
                // at 3,951,424, and exactly the last 1,048,576 bytes are hashed.
                randomAccessFile.seek(randomAccessFile.length()-count);


                byte[] buf = new byte[1024];
                int len;
                while ((len = randomAccessFile.read(buf)) != -1) {
                    md5.update(buf, 0, len);
                }
            } finally {
                randomAccessFile.close();
            }


            // 获得摘要(二进制格式)
            byte[] digest = md5.digest();
            // 变为16进制的字符串, 小写
            final StringBuilder builder1 = new StringBuilder();

            // Each byte is masked to 0..255 and printed as two lowercase hex digits, so the 16 MD5
            // bytes give 32 characters; byte -1 becomes "ff".
            for (byte b : digest) {
                builder1.append(String
                        .format("%02x", b & 0xff));
            }
           Log.e("PatchUtil","apkHash "+packageName+" "+builder1.toString());
           return builder1.toString();

        }  catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The zip is closed whether hashing succeeded or failed; it is still null if the size
            // check returned early.
            if(zipFile!=null){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after one of the exceptions above was caught and printed.
        return null;
    }

    //generate a patch info
    public static final Patch createPatch(Context mcontext,String packageName) {
        try {
            final Patch patch = new Patch();
            final String interfacedir = DownloadManager.getInstance().getConfig().getPackageInfoProvider().getPackageInfo(mcontext, packageName, 0).
                    applicationInfo.sourceDir;
            patch.setSourceDir(interfacedir);
            // The hash may be null here, for a small APK or a failed read, while sourceDir is
            // still set on the Patch.
            patch.setApkHash(getApkHash(mcontext,packageName));

            return patch;
        } catch (Throwable e) {
            e.printStackTrace();

        }
        // Any Throwable, such as an unknown package name, gives null instead of a Patch.
        return null;
    }
}
