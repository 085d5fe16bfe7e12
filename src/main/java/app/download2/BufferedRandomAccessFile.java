package app.download2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Collects writes made through write(byte[], int, int) in memory and passes them to the file in
 * one superclass write on flush, on close, or when the next chunk would not fit.
 */
public class BufferedRandomAccessFile extends RandomAccessFile{
    private byte[] buffer;//缓冲中的数据
    private int bufferedCount;//已经缓冲的数据

    /**
     * 调带缓冲的构造
     * @param file 要操作的文件
     * @param mode 模式
     * @throws FileNotFoundException 找不到文件时抛出该异常
     */
    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        // The default buffer is 100 * 1024 = 102400 bytes.
        this(file, mode, 100 * 1024);
    }

    /** 将缓冲中的数据写入到文件流中
     * @return 已经写入到流中的数据
     * @throws IOException IO异常时抛
     */
    private int flushBuffer() throws IOException {
        int bufferCount = bufferedCount;
        if (bufferCount > 0) {
            super.write(buffer, 0, bufferCount);
            bufferedCount = 0;
        }
        return bufferCount;
    }

    @Override
    public void close() throws IOException {
        // The file is still closed when the final flush fails, and the flush error is thrown.
        try {
            flushBuffer();
        } finally {
            try {
                super.close();
            } finally {
                buffer = null;
            }
        }
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        byte[] localBuffer = this.buffer;
        // Flushing first keeps the pending bytes ahead of this chunk in the file.
        if (count >= localBuffer.length) {//要写入的数据不小于缓冲区大小时直接写入
            flushBuffer();
            super.write(buffer, offset, count);
            return;
        }
        checkBounds(buffer.length, offset, count);
        // For example, with size 102400 and 102000 bytes buffered, a 500-byte write flushes first
        // and is then buffered.
        if (count > localBuffer.length - bufferedCount) {
            flushBuffer();
        }
        System.arraycopy(buffer, offset, localBuffer, bufferedCount, count);
        bufferedCount += count;
    }

    /**
     * 带缓冲的
     * @param file 文件
     * @param mode 模式
     * @param size 大小
     * @throws FileNotFoundException 错误
     */
    public BufferedRandomAccessFile(File file, String mode, int size) throws FileNotFoundException {
        super(file, mode);
        buffer = new byte[size];
    }

    private static void checkBounds(int bufferSize, int offset, int length) {
        // (offset | length) < 0 catches either value being negative; comparing against bufferSize
        // - offset avoids int overflow of offset + length.
        if ((offset | length) < 0 || offset > bufferSize || bufferSize - offset < length) {
            throw new ArrayIndexOutOfBoundsException("length=" + bufferSize
                    + "; regionStart=" + offset
                    + "; regionLength=" + length);
        }
    }
}
