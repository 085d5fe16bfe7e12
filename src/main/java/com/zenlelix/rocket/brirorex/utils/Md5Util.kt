package com.zenlelix.rocket.brirorex.utils

import java.io.File
import java.security.MessageDigest

object Md5Util {

    /**
     * The file's MD5 as 32 lowercase hex digits, or null when it can't be read.
     */
    fun getFileMD5(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }
}
