/*
 * Lists rocket log records read from this app's content provider, opens one record's entries, and
 * pages through that record's native log file in 4096-character chunks. loadLog fills logBeans
 * once, and the show* methods build list adapters from it, each setting showType to 0.
 * showDetailLog sets showType to 1, stores the bean in selectedBean, opens a reader with
 * readerPrepare and loads the first page. Tapping an entry that has a throwable sets showType to
 * 2. handleBackNavigation steps back through these states. Paging keeps its state in fields that
 * the background reads and the UI callbacks both change.
 */
package com.zenlelix.rocket.component.debug.log

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.zenlelix.rocket.R
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.brirorex.log.rocketlog.NativeLogManager
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogBean
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_log_rocket.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The view fields used here (backBtn, recyclerView, sl_nativeLogTv and so on) come from the
 * synthetic import of activity_log_rocket, so they can only be touched after setContentView.
 */
class RocketLogActivity : AppCompatActivity() {

    /**
     * Filled once by loadLog and then sorted by descending rocketTime; the three list views filter
     * this list and never change it.
     */
    private val logBeans: MutableList<RocketLogDbBean> = mutableListOf()

    /**
     * Zero-based page count for the open reader; each page starts at pageIndex * pageSize, for
     * example page 2 starts at 8192.
     */
    private var pageIndex = 0
    private val pageSize = 1024 * 4
    /**
     * One buffer shared by every page read; each read overwrites it, and a String is built from it
     * before the next read.
     */
    private val pageArray = CharArray(pageSize)
    /**
     * Null when no record is open or its native log file is missing, and then readContent loads
     * nothing.
     */
    private var reader: BufferedReader? = null
    /**
     * Length in bytes of the open native log file, used to cap how far paging goes.
     */
    private var fileSize = 0L
    /**
     * Holds the filtered text of every page read so far; the whole string is written to
     * nativeLogTv after each page.
     */
    private var nativeLogStr = ""
    /**
     * Gson JSON of the open record, which the share button copies when the native pane is hidden.
     */
    private var nativeLogJson: String? = null

    // 使用变量标记当前页面
    // 0，主页 1，Log详情页 2，Exception详情页
    private var showType = 0

    private var selectedBean: RocketLogDbBean? = null
    /**
     * Key made from tokens of the last "from" line shown, so that repeats of the same key in a row
     * are skipped; other lines clear it.
     */
    private var pageDivideStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the translucent bar flags, lets content lay out under the status bar on API 23
        // and up, and makes the status bar colour fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0
        }

        setContentView(R.layout.activity_log_rocket)

        backBtn.setOnClickListener { handleBackNavigation() }

        allLogBtn.setOnClickListener {
            showLogs()
        }

        failedLogBtn.setOnClickListener {
            showFailedLogs()
        }

        disconnLogBtn.setOnClickListener {
            showDisconnLogs()
        }

        // Swaps between the entry list and the native log pane; the button label names the view
        // that a tap will show.
        nativeLogBtn.setOnClickListener {
            if (sl_nativeLogTv.visibility == View.VISIBLE) {
                gone(sl_nativeLogTv)
                nativeLogBtn.text = "Native日志"
            } else {
                visible(sl_nativeLogTv)
                nativeLogBtn.text = "Java日志"
            }
        }

        aclLogBtn.setOnClickListener {
            selectedBean?.apply {
                NativeLogManager.getNativeLogFile(id)
            }
        }

        // Reaching the bottom of the native log pane loads the next page and appends it.
        sl_nativeLogTv.mOnScrolledListener = object : ObservableScrollView.OnScrolledListener {
            override fun onScrolledToBottom() {
                readContent(true)
            }

            override fun onScrolledToTop() {}
        }

        titleAbout.setOnClickListener {

        }

        // loadLog must run before showLogs, because the adapter is built from logBeans as they
        // stand at that moment.
        loadLog()
        showLogs()
    }

    override fun onBackPressed() {
        handleBackNavigation()
    }

    private fun gone(view: View) = view.gone()

    private fun visible(view: View) = view.visible()

    /**
     * Each list view hides the detail panes and the share button, so it also serves as the way
     * back from the detail view.
     */
    private fun showDisconnLogs() {
        showType = 0
        gone(sl_exceptionTv)
        gone(sl_nativeLogTv)
        gone(titleShare)
        gone(nativeLogLayout)
        // The disconnect view shows the rows marked as disconnected (1), as the list marks them.
        recyclerView.adapter =
            RocketLogListAdapter(
                logBeans.filter { it.disconnect == 1 },
                itemClick = {
                    showDetailLog(it)
                }
            )
    }

    /**
     * Any success value other than 1 counts as failed, so 0 and any other code are both listed.
     */
    private fun showFailedLogs() {
        showType = 0
        gone(sl_exceptionTv)
        gone(sl_nativeLogTv)
        gone(titleShare)
        gone(nativeLogLayout)
        recyclerView.adapter =
            RocketLogListAdapter(
                logBeans.filter { it.success != 1 },
                itemClick = {
                    showDetailLog(it)
                }
            )
    }

    private fun showLogs() {
        showType = 0
        gone(sl_exceptionTv)
        gone(sl_nativeLogTv)
        gone(titleShare)
        gone(nativeLogLayout)
        recyclerView.adapter = RocketLogListAdapter(
            logBeans,
            itemClick =
                {
                    showDetailLog(it)
                }
        )
    }

    /**
     * The query passes no projection, so columns are read by position: 0 id, 1 start time, 2 game
     * id, 3 success, 4 disconnect, 5 serialized entry list.
     */
    private fun loadLog() {
        val cursor =
            contentResolver.query(
                Uri.parse("content://${AppUtils.getAppPackageName()}/log"),
                null,
                null,
                null,
                null
            )
        cursor?.apply {
            while (moveToNext()) {
                val id = getLong(0)
                val startTime = getLong(1)
                val gameId = getString(2)
                val success = getInt(3)
                val disconnect = getInt(4)

                // A SQL NULL in column 5 becomes null here and then an empty entry list below.
                val logList = if (isNull(5)) {
                    null
                } else getString(5)
                // 反序列化日志列表，失败或为空时使用空列表
                logBeans.add(
                    RocketLogDbBean(
                        id,
                        startTime,
                        gameId,
                        success,
                        disconnect,
                        logList?.run {
                            // Malformed JSON is caught, so one bad row still yields a record with
                            // no entries and does not stop the load.
                            try {
                                GsonUtils.fromJson<List<RocketLogBean>>(
                                    this,
                                    object : TypeToken<List<RocketLogBean>>() {}.type
                                ) ?: emptyList()
                            } catch (e: Exception) {
                                emptyList<RocketLogBean>()
                            }
                        } ?: emptyList()
                    )
                )
            }
        }
        // The cursor is closed only after every row has been read; a null cursor leaves logBeans
        // empty.
        cursor?.close()

        // Sorts with the larger rocketTime first; lists with zero or one record are left as they
        // are.
        if (logBeans.size > 1) {
            logBeans.sortWith(Comparator { s1, s2 ->
                compareValues(s2.rocketTime, s1.rocketTime)
            })
        }
    }

    /**
     * Setting selectedBean first matters, because the share and export handlers later act on
     * whatever record it holds.
     */
    private fun showDetailLog(bean: RocketLogDbBean) {
        selectedBean = bean
        val connLog = bean
            .logs
            .find {
                it.log.startsWith("ACL")
            }
            ?.log

        showType = 1
        visible(titleShare)
        visible(nativeLogLayout)
        nativeLogBtn.text = "Native日志"
        // The JSON is taken here, before any paging, so copying it does not depend on the native
        // file.
        nativeLogJson = GsonUtils.toJson(bean)
        titleShare.setOnClickListener { handleShareNativeLog()}
        // readerPrepare must run before readContent(false); otherwise the first page would come
        // from the previous record's reader.
        readerPrepare(bean)

        readContent(false)
        // Only entries with a throwable react to a tap: the throwable text fills the exception
        // pane and showType becomes 2.
        recyclerView.adapter =
            RocketLogAdapter(
                bean.logs,
                itemClick = {
                    it.throwable?.let { throwable ->
                        exceptionTv.text = throwable
                        visible(sl_exceptionTv)
                        showType = 2
                        // A long press copies the full throwable text to the clipboard through the
                        // application context.
                        exceptionTv.setOnLongClickListener {
                            (Utils.getApp().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                                .setPrimaryClip(ClipData.newPlainText("text", throwable))
                            ToastUtils.showShort("已复制")
                            true
                        }
                    }
                }
            )
    }

    /**
     * What is shared depends on which pane is visible: the native pane leads to a file export,
     * otherwise the record JSON is copied.
     */
    private fun handleShareNativeLog() {
        if (sl_nativeLogTv.visibility == View.VISIBLE) {
            nativeLogTv.text?.run {
                if (this.toString() == null) {
                    ToastUtils.showShort("log加载失败")
                } else {
                    handleExportNativeLog()
                }
            } ?: ToastUtils.showShort("log加载失败")
        } else {
            // When no record has been opened, nativeLogJson is still null and only the failure
            // toast appears.
            nativeLogJson?.run {
                (Utils.getApp().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("text", this))
                ToastUtils.showShort("已复制")
            } ?: ToastUtils.showShort("log加载失败")
        }

    }

    /**
     * Exports the selected record's raw native log file, not the filtered text shown on screen.
     */
    private fun handleExportNativeLog() {
        PermissionUtils.permission("STORAGE").callback(object : PermissionUtils.SingleCallback {
            override fun callback(
                isAllGranted: Boolean,
                granted: MutableList<String>,
                deniedForever: MutableList<String>,
                denied: MutableList<String>
            ) {
                // Nothing happens if permission is refused, no record is selected, the manager
                // returns no path, the file does not exist, or there is no OBB directory.
                if (isAllGranted) {
                    selectedBean?.let {
                        val logPath = NativeLogManager.getNativeLogFile(it.id)
                        logPath?.let { filePath ->
                            val log = File(filePath)
                            if (log.exists()) {
                                // Uses the first OBB directory returned, which is app-specific
                                // external storage.
                                val externalDirs = ContextCompat.getObbDirs(this@RocketLogActivity)
                                val externalDir = externalDirs.firstOrNull()
                                if (externalDir != null) {
                                    // The copy runs on the IO dispatcher; the toast and the share
                                    // intent then switch back to Main, since they touch the UI.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        if (FileUtils.createOrExistsDir(externalDir)) {
                                            // The file name is the current time string from
                                            // TimeUtils plus ".txt", so each export creates a new
                                            // file.
                                            val txt = File(externalDir, "${TimeUtils.getNowString()}.txt")
                                            FileUtils.copy(
                                                log.absolutePath,
                                                txt.absolutePath
                                            )
                                            launch(Dispatchers.Main) {
                                                ToastUtils.showLong("已经写入文件到${txt.absolutePath}")
                                                shareFile(txt)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).theme {
            ScreenUtils.setFullScreen(it)
        }.request()
    }

    /**
     * Opens the system share sheet for the file; any exception is printed and ignored.
     */
    private fun shareFile(file: File) {
        try {
            // On API 22 and below a plain file Uri is used; later versions need a content Uri from
            // the FileProvider registered with the "$packageName.fileprovider" authority.
            val fUri = if (Build.VERSION.SDK_INT <= 22) {
                Uri.fromFile(file)
            } else {
                FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            }
            val resolver = applicationContext.contentResolver
            val mimeType = resolver.getType(fUri)
            val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, fUri)
            intent.setDataAndType(fUri, type)
            intent.type = "*/*"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // These flags give the receiving app access to the content Uri for this intent only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back from a detail view (1) rebuilds the full list even if a filtered list was open; back
     * from the list (0) closes the activity.
     */
    private fun handleBackNavigation() {
        when (showType) {
            1 -> {
                showLogs()
            }
            // Leaving the exception pane returns to the detail view with showType 1 and hides the
            // share button as well.
            2 -> {
                showType = 1
                gone(titleShare)
                gone(sl_exceptionTv)
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Resets the reader and size first, so a record with no native file leaves no earlier reader
     * in use.
     */
    private fun readerPrepare(data: RocketLogDbBean) {
        reader = null
        fileSize = 0L
        val logPath = NativeLogManager.getNativeLogFile(data.id)
        logPath?.let {
            val logFile = File(it)
            if (logFile.exists()) {
                fileSize = logFile.length()
                reader = BufferedReader(
                    InputStreamReader(
                        FileInputStream(logFile),
                        Charsets.UTF_8
                    ), 8192
                )
            }
        }
    }

    /**
     * loadMore true moves to the next page on the same reader; false restarts at page 0 and clears
     * the text and the repeat key.
     */
    private fun readContent(loadMore: Boolean) {
        if (loadMore) {
            pageIndex++
        } else {
            pageIndex = 0
            nativeLogStr = ""
            pageDivideStr = ""
        }

        // The page is read and filtered on a background coroutine; only the text update is posted
        // back to Main.
        reader?.run {
            GlobalScope.launch(Dispatchers.IO) {
                val offset = pageIndex * pageSize
                // Stops once the page start is past the end, for example page 3 (offset 12288) of
                // a 10000-byte file.
                if (fileSize <= 0L || (fileSize < offset.toLong())) {
                    return@launch
                }
                // The last page is shortened to what is left: with fileSize 10000 and offset 8192,
                // len is 1808.
                val len = if (offset + pageSize > fileSize) {
                    (fileSize - offset).toInt()
                } else pageSize

                // The reader goes on from where the last page ended, which is offset already.
                val n = read(pageArray, 0, len)
                if (n > 0) {
                    // Lines that do not mention "from" are kept whole; lines that do are stripped
                    // of commas and split on spaces.
                    String(pageArray, 0, n).lines().run {
                        val builder = StringBuilder()
                        for (line in this) {
                            if (line.contains("from")) {
                                line
                                    .replace(",", "")
                                    .split(" ")
                                    .apply {
                                        // For 12 or more tokens, the line is reduced to tokens 1,
                                        // 3, 7 and 11 and shown only when tokens 3, 7 and 11
                                        // differ from the previous key; for example, three lines
                                        // in a row with the same key show as one.
                                        if (size >= 12) {
                                            if ("${this[3]}_${this[7]}_${this[11]}" != pageDivideStr) {
                                                pageDivideStr = "${this[3]}_${this[7]}_${this[11]}"
                                                builder.append("${this[1]} ${this[3]} ${this[7]} ${this[11]}")
                                                builder.append("\n")
                                            }
                                        } else if (size == 9) {
                                            // For exactly 9 tokens, the same rule uses tokens 3, 7
                                            // and 8, and the line is shown when that key differs
                                            // from pageDivideStr.
                                            if ("${this[3]}_${this[7]}_${this[8]}" != pageDivideStr) {
                                                builder.append("${this[1]} ${this[3]} ${this[7]} ${this[8]}")
                                                builder.append("\n")
                                            }
                                        } else {
                                            // Lines with "from" but any other token count are kept
                                            // whole and clear the repeat key.
                                            pageDivideStr = ""
                                            builder.append(line)
                                            builder.append("\n")
                                        }
                                    }
                            } else {
                                // Clearing the key here means the next matching "from" line is
                                // shown even when it repeats one from before this break.
                                pageDivideStr = ""
                                builder.append(line)
                                builder.append("\n")
                            }
                        }
                        // Each page is appended, so the view always shows every page read since
                        // the last reset.
                        nativeLogStr += builder
                        // Posting to Main is needed because views may only be changed on the UI
                        // thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            nativeLogTv.text = nativeLogStr
                        }
                    }
                }
            }
        }
    }
}
