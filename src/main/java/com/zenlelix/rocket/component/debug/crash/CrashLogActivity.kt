/*
 * Shows a list of crash log files from CrashLogs and, on tap, the chosen file's text in a
 * scrollable view over the list. state tracks the view: 0 for the list, 1 once a file's text is
 * shown, and handleBack uses it to return to the list or close the screen. File reads run on
 * Dispatchers.IO and the results are applied on Dispatchers.Main. Sharing first copies the log
 * into filesDir/logs/<name>.txt, then sends it by ACTION_SEND with a FileProvider URI, or a file
 * URI if that call throws.
 */
package com.zenlelix.rocket.component.debug.crash

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.FileUtils
import com.zenlelix.rocket.R.id
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.utils.CrashLogs

import java.io.File

import kotlinx.android.synthetic.main.activity_log_crash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CrashLogActivity : AppCompatActivity() {

    /**
     * 0 means the list is showing and 1 means a log's text is showing; it becomes 1 only after the
     * text has been read and displayed.
     */
    private var state = 0

    override fun onBackPressed() {
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_log_crash)
        findViewById<RelativeLayout>(id.backBtn).setOnClickListener {
            handleBack()
        }
        showLogList()
    }

    private fun showLogList() {
        // Resets to list mode: hides the share button and the detail text, and builds a new
        // adapter from a fresh listing, so files added since the last visit appear.
        state = 0

        titleShare.gone()
        val logs = CrashLogs.listCrashLogs()
        detailTv.gone()

        recyclerView.adapter = CrashLogAdapter(logs) {
            showLogContent(it)
        }
    }

    private fun handleBack() {
        // Any state other than 1 closes the screen; if the chosen file did not exist, state stays
        // 0, so back closes the screen instead of returning to the list.
        if (state != 1) {
            finish()
            overridePendingTransition(R.anim.left_in, R.anim.right_out)
        } else {
            showLogList()
        }
    }

    private fun showLogContent(file: File) {
        titleShare.visible()
        // Replaced on each call, so the share button always sends the file that was tapped most
        // recently.
        titleShare.setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            sendLogFile(file)
        }

        // Reads the file off the main thread; if the file is missing, nothing is shown, but the
        // share button stays visible.
        GlobalScope.launch(Dispatchers.IO) {
            if (file.exists()) {
                val content = file.readText()
                GlobalScope.launch(Dispatchers.Main) {
                    state = 1
                    detailTv.visible()
                    detailTv.movementMethod = ScrollingMovementMethod.getInstance()
                    detailTv.text = content
                }
            }
        }
    }

    private fun sendLogFile(file: File) {
        GlobalScope.launch(Dispatchers.IO) {
            // The copy is named after the log with ".txt" appended; for example, "crash_a.log"
            // becomes "<filesDir>/logs/crash_a.log.txt".
            val errorFile = File("${BaseApplication.instance.filesDir.absolutePath}/logs", "${file.name}.txt")
            // An existing copy is reused as it is, without being rewritten from the source log.
            val logPath: String = if (FileUtils.isFileExists(errorFile.absolutePath)) {
                errorFile.absolutePath
            } else if (FileUtils.createOrExistsFile(errorFile.absolutePath)) {
                errorFile.writeText(file.readText())
                errorFile.absolutePath
            } else {
                // If the copy cannot be created, the coroutine ends and nothing is shared.
                return@launch
            }
            GlobalScope.launch(Dispatchers.Main) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // NEW_TASK is added so the share target starts in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_DEFAULT)

                // content://
                val uri: Uri = try {
                    FileProvider.getUriForFile(BaseApplication.instance, applicationContext.packageName + ".fileprovider", File(logPath))
                } catch (e: Exception) {
                    Uri.fromFile(File(logPath))
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // Marked as plain text so that apps accepting text streams are offered as share
                // targets.
                intent.type = "text/plain"
                startActivity(intent)
            }
        }
    }

}
