package com.taptap.compat.download

import android.app.Application
import android.os.Looper
import app.download.ApkDetailTask
import app.download.buffer.PatchBuffer
import app.download.db.DownloadOpenHelper
import app.download.db.DownloadTable
import app.download.ObbFileStore
import app.download.TmpDirStorage
import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus
import com.taptap.compat.account.tap.net.TapNet
import com.taptap.compat.download.callback.DownloadCallback
import com.taptap.compat.download.config.DownloadConfigBuilder
import com.zenlelix.rocket.download.bridge.Md5Bridge
import com.zenlelix.rocket.download.bridge.PatchBridge
import localserver.DownloadsEndpoints
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tap.net.api.TapApiManager
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// A plain Application until the app's own (start) is in the build.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    private val statuses = LinkedBlockingQueue<DownloadStatus>()

    private fun startManager(): DownloadManager {
        val app: Application = RuntimeEnvironment.getApplication()
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        TapNet.domain = LocalServer.start().address
        val retrofit = Retrofit.Builder().baseUrl(LocalServer.start().address + "/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        TapApiManager.instance.setRetrofits(retrofit, retrofit)
        DownloadManager.getInstance().init(app, DownloadConfigBuilder().setDbName("downloads-test.db").setThreadCount(2)
            .addBridge(Md5Bridge()).addBridge(PatchBridge()))
        return DownloadManager.getInstance()
    }

    private fun racer(): ApkDetailTask = ApkDetailTask().apply {
        customIdentifier = "101"
        filePath = "com.zenlelix.demo.racer"
        mainTask = TmpDirStorage()
        subTasks = arrayOf(ObbFileStore(filePath))
    }

    private fun awaitStatus(wanted: DownloadStatus): DownloadStatus {
        while (true) {
            val status = statuses.poll(60, TimeUnit.SECONDS) ?: return DownloadStatus.STATUS_NONE
            shadowOf(Looper.getMainLooper()).idle()
            if (status == wanted || status == DownloadStatus.STATUS_FAILED) return status
        }
    }

    @Test
    fun downloadsTheObbAndApkAndChecksTheirMd5() {
        val manager = startManager()
        manager.addCallback("101", object : DownloadCallback {
            override fun onStatusChanged(id: String, status: DownloadStatus, errorMessage: DownloadErrorMessage?) {
                statuses.add(status)
            }

            override fun onProgress(id: String, progress: Long, total: Long, speed: Long) {}
        })
        assertTrue(manager.startTask(racer()))

        assertEquals(DownloadStatus.STATUS_SUCCESS, awaitStatus(DownloadStatus.STATUS_SUCCESS))
        val task = manager.getTask("101")!!
        assertEquals(DownloadStatus.STATUS_SUCCESS, task.aggregateStatus)
        val apk = File(task.mainTask.savePath)
        assertEquals(DownloadsEndpoints.md5(DownloadsEndpoints.installedApk("101", 2)), DownloadsEndpoints.md5(apk.readBytes()))
        assertTrue(File(task.subTasks[0].savePath).length() > 0)
    }

    @Test
    fun md5StateSavedMidwayGoesOnInANewBuffer() {
        startManager()
        val bytes = DownloadsEndpoints.installedApk("201", 1)
        val first = PatchBuffer(null)
        first.write(bytes.copyOfRange(0, 1000), 1000)
        val state = first.toBytes()
        first.release()
        val rest = bytes.copyOfRange(1000, bytes.size)
        val resumed = PatchBuffer(state)
        resumed.write(rest, rest.size)
        assertEquals(DownloadsEndpoints.md5(bytes), resumed.md5)
    }

    @Test
    fun downloadRowRoundTrip() {
        val db = DownloadOpenHelper(RuntimeEnvironment.getApplication(), "round-trip.db").writableDatabase
        val saved = TmpDirStorage().apply {
            identifier = "abc"; totalSize = 100; downloadedSize = 40; status = DownloadStatus.STATUS_PAUSED; errorCode = 1301
            data = byteArrayOf(1, 2, 3)
        }
        DownloadTable.insertTask(db, saved)
        val read = TmpDirStorage().apply { identifier = "abc" }
        DownloadTable.readTaskFromCursor(db, read)
        assertEquals(listOf(100L, 40L, 1301), listOf(read.totalSize, read.downloadedSize, read.errorCode.toLong()))
        assertEquals(DownloadStatus.STATUS_PAUSED, read.status)
        assertEquals(listOf<Byte>(1, 2, 3), read.data.toList())
    }
}
