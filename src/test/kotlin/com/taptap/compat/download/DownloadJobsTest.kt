/*
 * Exercises the download engine and the install hand-off against the local server. Most tests
 * follow the same sequence. startManager points TapNet and the TapApiManager retrofits at the
 * server, registers free disk space, and initialises the DownloadManager singleton with the
 * "downloads-test.db" database, two threads and the Md5 and Patch bridges. listen then adds a
 * callback that pushes every status into `statuses` and keeps the latest error, and awaitStatus
 * reads that queue on the test thread. The manager and its database stay alive across the tests of
 * one process, so each download uses its own key. Tests configured with App drive the whole app
 * through AppStart, and restoreNetwork resets connectivity state after every test.
 */
package com.taptap.compat.download

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.taptap.installer.activity.InstallDelegateActivity
import com.taptap.installer.InstallLauncher
import com.taptap.installer.SplitApkSeries
import android.content.IntentSender
import android.content.pm.PackageInstaller
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.NetworkUtils
import org.junit.After
import androidx.lifecycle.LiveData
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.widget.TextView
import com.zenlelix.rocket.application.App
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.component.tapbox.TapBoxHelper
import com.zenlelix.rocket.component.tapbox.ui.guide.TapBoxGuideActivity
import com.zenlelix.rocket.component.tapbox.ui.list.TapBoxListActivity
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.link.DeepLinkRouter
import com.zenlelix.rocket.moudle.user.UserJobsTest
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.testing.AppStart
import kotlinx.coroutines.runBlocking
import org.kodein.di.generic.instance
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import android.os.Environment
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
            // LocalServer.start() is also called in toLocalServer, where its return value supplies
            // the server's address.
            LocalServer.start()
        }
    }

    /**
     * Filled from the download threads by the callback and drained on the test thread. The
     * blocking queue lets awaitStatus wait with a timeout instead of spinning.
     */
    private val statuses = LinkedBlockingQueue<DownloadStatus>()

    /** The detail API and the files on the local server, with room on the disk. */
    private fun toLocalServer() {
        // Registers 1,000,000 total, free and available blocks on "/", so any free-space check
        // before a download sees room.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        TapNet.domain = LocalServer.start().address
        val retrofit = Retrofit.Builder().baseUrl(LocalServer.start().address + "/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        // The same Retrofit is set for both slots, so detail requests and file requests both reach
        // the local server.
        TapApiManager.instance.setRetrofits(retrofit, retrofit)
    }

    /**
     * Runs the server redirection before init, so the manager starts with the local addresses
     * already in place. Every test that downloads calls this or relies on an earlier app start.
     */
    private fun startManager(): DownloadManager {
        val app: Application = RuntimeEnvironment.getApplication()
        toLocalServer()
        DownloadManager.getInstance().init(app, DownloadConfigBuilder().setDbName("downloads-test.db").setThreadCount(2)
            .addBridge(Md5Bridge()).addBridge(PatchBridge()))
        return DownloadManager.getInstance()
    }

    // One process keeps one download database, so each test downloads under its own key ("101:<test>" asks for app 101).
    private fun racer(key: String): ApkDetailTask = ApkDetailTask().apply {
        customIdentifier = key
        filePath = "com.zenlelix.demo.racer"
        mainTask = TmpDirStorage()
        subTasks = arrayOf(ObbFileStore(filePath))
    }

    /**
     * Polls for up to 60 s per status and returns STATUS_NONE on a timeout, so a stalled download
     * fails the assertion instead of hanging. The main looper is idled after each status so that
     * main-thread work posted by the engine has run. Intermediate statuses are skipped, and FAILED
     * also ends the wait. For example, with the queue PENDING, DOWNLOADING, SUCCESS and wanted
     * SUCCESS, two loops pass and the third returns SUCCESS.
     */
    private fun awaitStatus(wanted: DownloadStatus): DownloadStatus {
        while (true) {
            val status = statuses.poll(60, TimeUnit.SECONDS) ?: return DownloadStatus.STATUS_NONE
            shadowOf(Looper.getMainLooper()).idle()
            if (status == wanted || status == DownloadStatus.STATUS_FAILED) return status
        }
    }

    /**
     * Overwritten only by non-null error messages, so it keeps the most recent error even when
     * later statuses arrive with null.
     */
    private var lastError: DownloadErrorMessage? = null

    private fun listen(manager: DownloadManager, key: String) = manager.addCallback(key, object : DownloadCallback {
        override fun onStatusChanged(id: String, status: DownloadStatus, errorMessage: DownloadErrorMessage?) {
            errorMessage?.let { lastError = it }
            statuses.add(status)
        }

        override fun onProgress(id: String, progress: Long, total: Long, speed: Long) {}
    })

    /** Installs the racer's APK as the device would have it, for a patch update. */
    private fun installRacer(apk: ByteArray) {
        val app: Application = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "installed.apk").apply { writeBytes(apk) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.zenlelix.demo.racer"
            applicationInfo = ApplicationInfo().apply { packageName = "com.zenlelix.demo.racer"; sourceDir = file.path }
        })
    }

    /** Downloads the racer and checks the APK that PackageHelper installs: the patched file after a patch. */
    private fun downloadRacer(key: String): ApkDetailTask {
        val manager = startManager()
        listen(manager, key)
        assertTrue(manager.startTask(racer(key)))
        assertEquals(DownloadStatus.STATUS_SUCCESS, awaitStatus(DownloadStatus.STATUS_SUCCESS))
        val task = manager.getTask(key)!!
        val apk = File(task.mainTask.patch?.dstSavePath ?: task.mainTask.savePath)
        assertEquals(DownloadsEndpoints.md5(DownloadsEndpoints.installedApk("101", 2)), DownloadsEndpoints.md5(apk.readBytes()))
        return task
    }

    @Test
    fun patchUpdateAppliesThePatchToTheInstalledApk() {
        // With version 1 installed, the download can be served as a patch from 1 to 2 instead of
        // the full version 2 APK.
        installRacer(DownloadsEndpoints.installedApk("101", 1))
        val task = downloadRacer("101:patch")
        // the main file fetched was the patch, far smaller than the APK it made
        assertTrue(task.mainTask.totalSize < DownloadsEndpoints.installedApk("101", 2).size / 2)
    }

    @Test
    fun aPatchThatFailsFallsBackToTheFullApk() {
        // one byte changed outside META-INF and the last MiB: the hash still matches, the patched APK does not
        val damaged = DownloadsEndpoints.installedApk("101", 1).copyOf().also { it[100_000] = (it[100_000] + 1).toByte() }
        installRacer(damaged)
        val task = downloadRacer("101:fallback")
        // After the fallback the task keeps no patch, and its main file size equals the full
        // version 2 APK, byte for byte.
        assertNull(task.mainTask.patch)
        assertEquals(DownloadsEndpoints.installedApk("101", 2).size.toLong(), task.mainTask.totalSize)
    }

    @Test
    fun aWrongMd5FailsWithTheChecksumError() {
        val manager = startManager()
        // the "stale" line still serves the previous version under the current names and MD5s
        manager.config.setPendingPackages(listOf("stale"))
        val key = "aab:201:stale"
        listen(manager, key)
        assertTrue(manager.startTask(puzzle(key)))
        // awaitStatus returns early on FAILED, so waiting for SUCCESS yields FAILED here.
        // lastError then holds the message whose toString is compared with the string resource.
        assertEquals(DownloadStatus.STATUS_FAILED, awaitStatus(DownloadStatus.STATUS_SUCCESS))
        val app: Application = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(com.zenlelix.rocket.gp.R.string.download_error_read_input), lastError.toString())
    }

    @Test
    fun aServerErrorIsRetriedOnTheNextEndPoint() {
        val manager = startManager()
        // The two lines are listed in order, so "gone" is tried first.
        manager.config.setPendingPackages(listOf("gone", "cdn")) // the "gone" line answers 404 for every file
        val key = "101:retry"
        listen(manager, key)
        val task = racer(key)
        assertTrue(manager.startTask(task))
        assertEquals(DownloadStatus.STATUS_SUCCESS, awaitStatus(DownloadStatus.STATUS_SUCCESS))
        // tryPaths joins every URL tried with ">>", and each line name is the path segment after
        // "/downloads/". For example, "…/downloads/gone/a.apk>>…/downloads/cdn/a.apk" becomes
        // ["gone", "cdn"]. distinct() is needed because several files can each try the same line.
        val tried = task.result.tryPaths.split(">>").filter { it.isNotEmpty() }.map { it.substringAfter("/downloads/").substringBefore('/') }
        assertEquals(listOf("gone", "cdn"), tried.distinct())
    }

    /**
     * Keys a task by identifier and gives it two child TmpDirStorage entries beside the main file.
     */
    private fun puzzle(key: String) = ApkDetailTask().apply {
        identifier = key
        filePath = "com.zenlelix.demo.puzzle"
        mainTask = TmpDirStorage()
        childTasks = arrayOf(TmpDirStorage(), TmpDirStorage())
    }

    @Test
    fun expiredTempAndObbFilesAreRemovedOnce() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The OBB file lives under external storage, which requires this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val tmp = File(app.filesDir, "taptap/tmp/orphan.apk").apply { parentFile!!.mkdirs(); writeText("x") }
        val obb = File(Environment.getExternalStorageDirectory(), "Android/obb/com.zenlelix.demo.gone/main.1.obb.tap")
            .apply { parentFile!!.mkdirs(); writeText("x") }
        startManager()
        for (i in 0 until 100) if (tmp.exists() || obb.exists()) Thread.sleep(50)
        assertFalse(tmp.exists() || obb.exists())
        tmp.writeText("x")
        startManager()
        Thread.sleep(500)
        assertTrue(tmp.exists())
    }

    @Test
    fun downloadsTheObbAndApkAndChecksTheirMd5() {
        val task = downloadRacer("101:full")
        assertEquals(DownloadStatus.STATUS_SUCCESS, task.aggregateStatus)
        // The racer task has exactly one subtask, the OBB, and its saved file must not be empty.
        assertTrue(File(task.subTasks[0].savePath).length() > 0)
    }

    @Test
    fun deleteRemovesTheDownloadsFilesAndRows() {
        val task = downloadRacer("101:delete")
        val main = task.mainTask.identifier
        val files = listOf(File(task.mainTask.savePath), File(task.subTasks[0].savePath))
        assertTrue(files.all { it.exists() })
        // Deletion runs on another thread, so the next lines poll up to 5 s for both files to go.
        DownloadManager.getInstance().removeTask(task) // where the row's "delete download" ends, as AppInfo.delete()
        for (i in 0 until 100) if (files.any { it.exists() }) Thread.sleep(50)
        assertFalse(files.any { it.exists() })
        assertNull(DownloadManager.getInstance().getTask("101:delete"))
        val row = TmpDirStorage().apply { identifier = main }
        // A new helper on the same database file reads the row into a blank TmpDirStorage. A
        // totalSize of 0 shows that no saved row filled it.
        DownloadTable.readTaskFromCursor(DownloadOpenHelper(RuntimeEnvironment.getApplication(), "downloads-test.db").readableDatabase, row)
        assertEquals(0L, row.totalSize)
    }

    @Test
    fun aPausedDownloadKeepsItsPartFileAndResumesFromThere() {
        val manager = startManager()
        val key = "102:resume"
        listen(manager, key)
        val task = ApkDetailTask().apply { customIdentifier = key; filePath = "com.zenlelix.demo.glider"; mainTask = TmpDirStorage() }
        assertTrue(manager.startTask(task))
        val end = System.currentTimeMillis() + 20_000
        // Waits up to 20 s, in 1 ms steps, until some bytes are on disk, so the pause falls
        // partway through the file.
        while (task.mainTask.downloadedSize == 0L && System.currentTimeMillis() < end) Thread.sleep(1)
        manager.pauseTask(task)
        assertEquals(DownloadStatus.STATUS_PAUSED, awaitStatus(DownloadStatus.STATUS_PAUSED))
        synchronized(task) {} // the download thread has left its run
        val part = File(task.mainTask.savePath)
        val kept = task.mainTask.downloadedSize
        val apk = DownloadsEndpoints.installedApk("102", 1)
        // The kept size must be more than 0 and less than the whole APK, and must equal the part
        // file's length. On failure the message shows kept against total.
        assertTrue("$kept of ${apk.size}", kept in 1 until apk.size && part.length() == kept)

        // The same task object is started again, so the engine can resume from its kept
        // downloadedSize.
        assertTrue(manager.startTask(task))
        assertEquals(DownloadStatus.STATUS_SUCCESS, awaitStatus(DownloadStatus.STATUS_SUCCESS))
        // the resumed request started at the kept offset, and the server sent only the rest (a 206 to its Range)
        assertEquals(kept, task.result.positionStart)
        assertEquals(apk.size - kept, task.result.startTime)
        assertEquals(DownloadsEndpoints.md5(apk), task.mainTask.identifier)
        assertEquals(task.mainTask.identifier, DownloadsEndpoints.md5(File(task.mainTask.savePath).readBytes()))
    }

    @Test
    @Config(application = App::class)
    fun aGameWhoseInstallEndsGetsTheBoostOrOpenDialog() {
        val main = AppStart.toMainScreen()
        // Takes the repository from the app's Kodein container through a property delegate.
        val games: GameRepository by BaseApplication.instance.kodein.instance()
        runBlocking { games.updateGameList(true) } // as My Games does at start
        // the game's install ends: the package is there and the system says so
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.starfall" })
        // Sends the package-added broadcast with a "package:" URI, as the system would after an
        // install, to the app's receivers.
        main.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starfall")))
        // the dialog's button glow animates for as long as it shows, so the main thread runs one task at a time until it is up
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        // Fails once 10 s have passed without the dialog's boost button appearing.
        while (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.act_install_complete_boost_start_btn) == null) {
            assertTrue(System.currentTimeMillis() < end)
            if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Starfall Arena", dialog.findViewById<TextView>(R.id.act_install_complete_game_name).text.toString())
        assertTrue(dialog.findViewById<View>(R.id.act_install_complete_boost_start_btn).isShown)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the user reads, then taps "Not now"
        // Tapping "Not now" must dismiss the dialog.
        dialog.findViewById<View>(R.id.act_install_complete_later).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(application = App::class)
    fun theTapBoxLinkOpensTheGuideWithoutTapBoxWhoseDownloadStartsAndItsListWithIt() {
        val link = "rocket://booster/tapbox"
        val app = AppStart.app
        val launch = AppStart.launch(Uri.parse(link))
        AppStart.answerPrivacy(true)
        val main = AppStart.next(launch)!!
        // The main screen starts the TapBox guide as the next activity, because the link targets
        // TapBox and it is not installed.
        val guide = AppStart.next(main) as TapBoxGuideActivity
        // Signed in from the guide's button, TapBox downloads (with room on the disk) and its install is offered.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        // The guide's button is tapped only after the TapBox download manager has published a
        // state.
        UserJobsTest.await { TapBoxHelper.getDownloadManager().tapBoxLiveData.value != null }
        UserJobsTest.tap(guide.findViewById(R.id.tapbox_btn))
        UserJobsTest.await { shadowOf(guide).peekNextStartedActivity() != null }
        // Two activities after the guide comes the sign-in page, where the flow signs in with an
        // email address.
        UserJobsTest.signInOnPage(AppStart.next(AppStart.next(guide)!!)!!, "player@example.com")
        // generateSequence drains started activities until it finds the installer activity for a
        // path under "/tapbox/", which shows the TapBox download finished and its install was
        // offered.
        UserJobsTest.await { generateSequence { shadowOf(app).nextStartedActivity }
            .any { it.component?.className == InstallDelegateActivity::class.java.name && it.getStringExtra("key-path")!!.contains("/tapbox/") } }
        UserModule.service.logout()
        // With TapBox installed at versionCode 3, the same link now leads to the TapBox list
        // instead of the guide.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.zenlelix.rocket.tapbox"; versionCode = 3 })
        DeepLinkRouter.openDeepLink(main, link) // as the main screen does with a link that reaches it
        assertEquals(TapBoxListActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** The system's connectivity change, as Android broadcasts it; utilcode reads the network after 1 s. */
    private fun network(info: NetworkInfo?) {
        // A null NetworkInfo means no active network.
        shadowOf(AppStart.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        AppStart.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idles the main looper for 2 s of clock time, so utilcode's delayed network read has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** Earlier apps in this JVM left their monitors on utilcode's one receiver, registered with their own app. */
    private fun clearNetworkListeners() = NetworkUtils.NetworkChangedReceiver::class.java.getDeclaredMethod("getInstance")
        .apply { isAccessible = true }.invoke(null).let { r ->
            (r.javaClass.getDeclaredField("mListeners").apply { isAccessible = true }.get(r) as MutableSet<*>).clear()
        }

    /** Robolectric drops the main queue between tests: a post to this LiveData left queued there would hold back every later one. */
    private fun dropStalePost() = LiveData::class.java.run {
        // In androidx LiveData, postValue schedules its main-thread dispatch only while
        // mPendingData holds NOT_SET. Putting NOT_SET back lets the next post schedule again.
        getDeclaredField("mPendingData").apply { isAccessible = true }
            .set(BriroRexState.enabled, getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null))
    }

    @After
    fun restoreNetwork() {
        // Runs after every test, so no test starts with an earlier test's network or listeners.
        ShadowConnectivityManager.reset()
        clearNetworkListeners()
    }

    @Test
    @Config(application = App::class)
    fun onMobileDataAllDownloadsPause() {
        // Both clean-ups run before the app starts, so only this app's monitor listens and posts
        // to BriroRexState.enabled are delivered.
        clearNetworkListeners()
        dropStalePost()
        AppStart.agreed() // the modules run: BrivaTiaInitHelper.init and the network monitor
        val manager = DownloadManager.getInstance()
        val key = "102:mobile"
        listen(manager, key)
        val task = ApkDetailTask().apply { customIdentifier = key; filePath = "com.zenlelix.demo.glider"; mainTask = TmpDirStorage() }
        // Holding the task's monitor keeps the download thread from running the task. The task
        // therefore stays pending while the network changes below, and only the engine's response
        // to the network can move it.
        synchronized(task) { // the download waits at its start, pending, while the network changes
            assertTrue(manager.startTask(task))
            network(null)
            assertEquals(DownloadStatus.STATUS_PENNDING, task.aggregateStatus) // losing the network pauses nothing
            // A connected LTE mobile network must pause all downloads.
            network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
            assertEquals(DownloadStatus.STATUS_PAUSED, awaitStatus(DownloadStatus.STATUS_PAUSED))
        }
        // The pause must also be announced with the download_mobile_pause_all toast.
        AppStart.until { ShadowToast.getTextOfLatestToast() == AppStart.app.getString(R.string.download_mobile_pause_all) }
        manager.removeTask(task) // its detail never came, so it leaves no row without its main file for later tests
    }

    @Test
    @Config(application = App::class)
    fun aFinishedDownloadOffersItsInstall() {
        AppStart.agreed() // BrivaTiaInitHelper.init: AppDownloadStatusListener hands a finished APK to PackageHelper
        // Points the detail API and file requests at the local server after the app's modules have
        // started.
        toLocalServer()
        val manager = DownloadManager.getInstance()
        listen(manager, "101:install")
        assertTrue(manager.startTask(racer("101:install")))
        assertEquals(DownloadStatus.STATUS_SUCCESS, awaitStatus(DownloadStatus.STATUS_SUCCESS))
        AppStart.idle()
        // Drains started activities until the first InstallDelegateActivity. first() throws if
        // none was started.
        val install = generateSequence { shadowOf(AppStart.app).nextStartedActivity }
            .first { it.component?.className == InstallDelegateActivity::class.java.name }
        // The installer must receive the main file's savePath in "key-path".
        assertEquals(manager.getTask("101:install")!!.mainTask.savePath, install.getStringExtra("key-path"))
    }

    /** A bundle's split APKs go to the system in one session; the status that asks for the user's confirmation opens it. */
    @Test
    fun aSplitBundleInstallAsksTheUserToConfirm() {
        val app = RuntimeEnvironment.getApplication()
        val base = File(app.cacheDir, "base.apk").apply { writeBytes(DownloadsEndpoints.installedApk("201", 1)) }
        // Builds a series with a single split, "base.apk", that points at a copy of app "201"
        // written to the cache directory.
        InstallLauncher.launchWithSeries(SplitApkSeries.Builder().setAppName("Game").setIcon("").setPkgName("com.example.game")
            .setSplitApks(mapOf("base.apk" to base.path)).build(), app)
        // Starting the delegate activity opens the install session, so exactly one session must
        // exist afterwards; single() fails otherwise.
        Robolectric.buildActivity(InstallDelegateActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val installer = app.packageManager.packageInstaller
        val session = installer.openSession(installer.mySessions.single().sessionId)
        // Takes the status IntentSender that the session was committed with from the session's
        // Robolectric shadow, through reflection.
        val status = ReflectionHelpers.getField<IntentSender>(Shadow.extract(session), "statusReceiver")
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Sends the status the system uses when it needs the user's confirmation, with the confirm
        // intent as EXTRA_INTENT.
        status.sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm), null, null)
        // The relaunched delegate activity must start the confirm intent it received.
        Robolectric.buildActivity(InstallDelegateActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun md5StateSavedMidwayGoesOnInANewBuffer() {
        startManager()
        val bytes = DownloadsEndpoints.installedApk("201", 1)
        // The first buffer starts with no saved state and hashes the first 1,000 bytes. toBytes
        // captures its hash state before release.
        val first = PatchBuffer(null)
        first.write(bytes.copyOfRange(0, 1000), 1000)
        val state = first.toBytes()
        first.release()
        val rest = bytes.copyOfRange(1000, bytes.size)
        // The new buffer resumes from that state and hashes the remaining size − 1,000 bytes, so
        // its MD5 must equal the MD5 of the whole APK.
        val resumed = PatchBuffer(state)
        resumed.write(rest, rest.size)
        assertEquals(DownloadsEndpoints.md5(bytes), resumed.md5)
    }

    @Test
    fun downloadRowRoundTrip() {
        // Uses its own "round-trip.db", so the row cannot mix with the download tests' database.
        val db = DownloadOpenHelper(RuntimeEnvironment.getApplication(), "round-trip.db").writableDatabase
        val saved = TmpDirStorage().apply {
            identifier = "abc"; totalSize = 100; downloadedSize = 40; status = DownloadStatus.STATUS_PAUSED; errorCode = 1301
            data = byteArrayOf(1, 2, 3)
        }
        DownloadTable.insertTask(db, saved)
        val read = TmpDirStorage().apply { identifier = "abc" }
        DownloadTable.readTaskFromCursor(db, read)
        // errorCode is widened to Long so that all three values fit in one list comparison.
        assertEquals(listOf(100L, 40L, 1301), listOf(read.totalSize, read.downloadedSize, read.errorCode.toLong()))
        assertEquals(DownloadStatus.STATUS_PAUSED, read.status)
        assertEquals(listOf<Byte>(1, 2, 3), read.data.toList())
    }

    @Test
    fun downloadAddressesSurviveAParcel() {
        val sent = com.google.gson.Gson().fromJson("""{"apk":{"size":100,"name":"a.apk","md5":"m1"},"obbs":[{"size":5,"name":"o.obb","md5":"m2"}],
            "splits":[{"size":7,"name":"s.apk","md5":"m3"}]}""", com.zenlelix.rocket.commonlibrary.bean.app.AppDownload::class.java)
        // setDataPosition(0) rewinds the parcel, so createFromParcel reads from the first written
        // byte.
        val parcel = android.os.Parcel.obtain().apply { sent.writeToParcel(this, 0); setDataPosition(0) }
        val read = com.zenlelix.rocket.commonlibrary.bean.app.AppDownload.CREATOR.createFromParcel(parcel)
        // Compares the APK, first OBB and first split entry by equals, and the APK's MD5 is
        // checked directly afterwards.
        assertEquals(listOf(sent.apk, sent.obbs!![0], sent.splits!![0]), listOf(read.apk, read.obbs!![0], read.splits!![0]))
        assertEquals("m1", read.apk!!.md5)
    }
}
