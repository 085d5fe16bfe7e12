/*
 * Uses exclusive file locks on two marker files to tell whether the booster and UI processes are
 * running. Each side calls its start method to take a blocking lock on its own file, and holds
 * that lock until its stop method releases it. The alive checks try the lock without blocking: if
 * the lock cannot be taken, the owner still holds it and that process counts as alive. A shared
 * flag makes both checks return true from then on once it is set, either by a failed check or by
 * finding the peer absent at start.
 */
package com.zenlelix.rocket.brirorex.process

import androidx.annotation.Keep

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.utils.BoosterLogger

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

@Keep
object BoosterProcessHelper {

    private const val boosterFileName = "p_booster"
    private const val uiFileName = "p_ui"

    private var boosterChannel: FileChannel? = null
    private var boosterLock: FileLock? = null

    private var uiChannel: FileChannel? = null
    private var uiLock: FileLock? = null

    /**
     * Only ever set to true, never cleared.
     */
    private var isResultDefault = false

    /**
     * Built on first use under the configured no-backup files directory, and creates that
     * directory if it is missing.
     */
    private val processDir : String by lazy {
        File("${BriroRex.config?.noBackupFilesDir?.absolutePath}${File.separator}process").apply {
            if (!exists()) {
                mkdirs();
            }
        }.absolutePath
    }

    /**
     * 当前Booster进程是否存活
     */
    fun isBoosterAlive(): Boolean {
        if (isResultDefault) return true
        var fileChannel: FileChannel? = null
        var fileLock: FileLock? = null
        try {
            File("${processDir}${File.separator}$boosterFileName").let {
                if (!it.exists()) {
                    it.createNewFile()
                }
                fileChannel = RandomAccessFile(it, "rw").channel
                // tryLock returns null without waiting when another process holds the lock.
                fileLock = fileChannel?.tryLock()
            }
        } catch (e: Exception) {
            BoosterLogger.e("BoosterProcessHelper isBoosterAlive Exception", e)
            // On an error this call reports the process as not alive, but every later check
            // returns true.
            isResultDefault = true
            fileChannel?.close()
            return false
        }
        // A lock that this check obtained is released at once, so the owner can still take it.
        val isAlive = fileLock == null
        fileLock?.release()
        fileChannel?.close()
        return isAlive
    }

    /**
     * 当前UI进程是否存活
     */
    fun isUIAlive(): Boolean {
        if (isResultDefault) return true
        var fileChannel: FileChannel? = null
        var fileLock: FileLock? = null
        try {
            File("${processDir}${File.separator}$uiFileName").let {
                if (!it.exists()) {
                    it.createNewFile()
                }
                fileChannel = RandomAccessFile(it, "rw").channel
                // Mirrors isBoosterAlive for the UI file.
                fileLock = fileChannel?.tryLock()
            }
        } catch (e: Exception) {
            BoosterLogger.e("BoosterProcessHelper isUIAlive Exception", e)
            isResultDefault = true
            fileChannel?.close()
            return false
        }
        val isAlive = fileLock == null
        fileLock?.release()
        fileChannel?.close()
        return isAlive
    }

    /**
     * Booster服务启动时调用
     */
    fun onBoosterStart() {
        try {
            File("${processDir}${File.separator}$boosterFileName").let {
                if (!it.exists()) {
                    it.createNewFile()
                }
                boosterChannel = RandomAccessFile(it, "rw").channel
                // Blocks until the file is free, and keeps the lock until onBoosterStop.
                boosterLock = boosterChannel?.lock()
            }
        } catch (e: Exception) {
            BoosterLogger.e("BoosterProcessHelper onBoosterStart Exception", e)
        }
        if (!isUIAlive()) {
            isResultDefault = true
        }
    }

    /**
     * Booster服务关闭时调用
     */
    fun onBoosterStop() {
        boosterLock?.release()
        boosterChannel?.close()
    }

    /**
     * UI启动时调用
     */
    fun onUIStart() {
        try {
            File("${processDir}${File.separator}$uiFileName").let {
                if (!it.exists()) {
                    it.createNewFile()
                }
                uiChannel = RandomAccessFile(it, "rw").channel
                // Held until onUIStop; isUIAlive in another process detects this lock.
                uiLock = uiChannel?.lock()
            }
        } catch (e: Exception) {
            BoosterLogger.e("BoosterProcessHelper onUIStart Exception", e)
        }
        if (!isBoosterAlive()) {
            isResultDefault = true
        }
    }

    /**
     * UI终止时调用
     */
    @Throws(IOException::class)
    fun onUIStop() {
        uiLock?.release()
        uiChannel?.close()
    }
}
