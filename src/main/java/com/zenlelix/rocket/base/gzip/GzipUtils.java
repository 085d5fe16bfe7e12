/*
 * Decompresses byte arrays in two formats: inflate and inflateToString decode zlib-wrapped deflate
 * data with an Inflater, while unzipToString reads a gzip stream through GZIPInputStream. Both
 * paths print a format or I/O error and return null instead of throwing, and both read the text as
 * UTF-8.
 */
package com.zenlelix.rocket.base.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class GzipUtils {

    /**
     * 用 Inflater 解压数据，出错时返回 null
     */
    public static byte[] inflate(byte[] data) {
        // A default Inflater expects a zlib header, so raw deflate or gzip bytes cause a
        // DataFormatException and a null result.
        Inflater inflater = new Inflater();
        inflater.setInput(data, 0, data.length);
        byte[] resultData = null;

        List<Byte> dataByte = new ArrayList<>();
        try {
            // Empty input produces nothing and needs more input at once, so the loop stops and an
            // empty array is returned.
            while (!inflater.finished()) {
                // Each pass fills at most a chunk the size of the input. For 100 compressed bytes
                // that expand to 250, the passes can yield 100, 100 and 50 before finished() turns
                // true.
                byte[] buf = new byte[data.length];
                int len = inflater.inflate(buf);
                for (int i = 0; i < len; i++) {
                    dataByte.add(buf[i]);
                }
                // Truncated input or a needed dictionary ends the loop early, and whatever was
                // inflated so far is returned rather than null.
                if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
            }

            resultData = new byte[dataByte.size()];

            for (int i = 0; i < dataByte.size(); i++) {
                resultData[i] = dataByte.get(i);
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
        }

        // Reached after the catch as well, so the inflater's native resources are released on
        // format errors too.
        inflater.end();

        return resultData;
    }

    public static String inflateToString(byte[] data) {
        byte[] inflateData = inflate(data);
        String result = null;
        if (inflateData == null) {
            return null;
        }
        try {
            result = new String(inflateData, 0, inflateData.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解压 gzip 数据并按 UTF-8 转为字符串，出错时返回 null
     */
    public static String unzipToString(byte[] data) {
        // A null array throws NullPointerException here, before any stream is opened, and it is
        // not caught.
        int len = data.length;
        if (len == 0) {
            return null;
        }
        String resultData = null;
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            // The buffer size equals the input length. Empty data returns null above, so it is
            // never 0 here.
            gzipInputStream = new GZIPInputStream(byteArrayInputStream, len);
            // 先收集全部字节再解码，避免多字节字符被拆开
            ByteArrayOutputStream dataByte = new ByteArrayOutputStream();

            int offset;
            byte[] buf = new byte[len];
            // A corrupt or truncated gzip stream makes read throw an IOException, which leaves
            // resultData null.
            while ((offset = gzipInputStream.read(buf)) != -1) {
                dataByte.write(buf, 0, offset);
            }

            resultData = dataByte.toString("UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The gzip stream is closed first because it wraps the byte stream, and the finally
            // block releases both on errors too.
            okhttp3.internal.Util.closeQuietly(gzipInputStream);
            okhttp3.internal.Util.closeQuietly(byteArrayInputStream);
        }

        return resultData;
    }
}
