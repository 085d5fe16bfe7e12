// Stand-in for Walle's channel reader (com.meituan.android.walle:payload_reader), which no registry
// serves: reads the channel that the packer wrote into the APK Signing Block (entry 0x71777777, a
// JSON object with "channel"). Null when the file has no such block.
package com.meituan.android.walle

import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ChannelInfo(private val channel: String?) {
    fun getChannel(): String? = channel
}

object ChannelReader {
    private const val CHANNEL_BLOCK_ID = 0x71777777

    @JvmStatic
    fun get(apkFile: File): ChannelInfo? {
        val json = readPayload(apkFile) ?: return null
        return ChannelInfo(JSONObject(json).optString("channel").takeIf { it.isNotEmpty() })
    }

    private fun readPayload(apkFile: File): String? = RandomAccessFile(apkFile, "r").use { file ->
        // End of central directory (no comment): its offset 16 holds the central directory's start.
        if (file.length() < 22) return null
        file.seek(file.length() - 22)
        val eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).also { file.readFully(it.array()) }
        if (eocd.getInt(0) != 0x06054b50) return null
        val centralDir = eocd.getInt(16).toLong() and 0xffffffffL
        if (centralDir < 32) return null
        // The signing block ends right before it: size (8 bytes) then "APK Sig Block 42".
        file.seek(centralDir - 24)
        val footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).also { file.readFully(it.array()) }
        if (String(footer.array(), 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return null
        val blockSize = footer.getLong(0)
        val pairs = ByteBuffer.allocate((blockSize - 24).toInt()).order(ByteOrder.LITTLE_ENDIAN)
        file.seek(centralDir - blockSize)
        file.readFully(pairs.array())
        while (pairs.remaining() >= 12) {
            val length = pairs.long.toInt()
            val id = pairs.int
            if (id == CHANNEL_BLOCK_ID) return String(pairs.array(), pairs.position(), length - 4, Charsets.UTF_8)
            pairs.position(pairs.position() + length - 4)
        }
        null
    }
}
