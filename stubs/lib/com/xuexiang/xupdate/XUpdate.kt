// Stand-in for the XUpdate library (com.xuexiang.xupdate), which no registry serves: fetches the
// update URL, parses the answer with the given parser, asks the checker, and prompts with a dialog
// whose button opens the download link. Only the members the app calls.
package com.xuexiang.xupdate

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.IUpdateParser
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker
import java.net.URL

object XUpdate {
    @JvmStatic
    fun newBuild(context: Context) = UpdateManager.Builder(context)
}

class UpdateManager private constructor() {
    class Builder(private val context: Context) {
        private var themeColor = 0
        private var updateUrl = ""
        private var checker = DefaultUpdateChecker(false)
        private var parser: IUpdateParser? = null

        fun promptThemeColor(color: Int) = apply { themeColor = color }
        fun updateUrl(url: String) = apply { updateUrl = url }
        fun updateChecker(checker: DefaultUpdateChecker) = apply { this.checker = checker }
        fun updateParser(parser: IUpdateParser) = apply { this.parser = parser }

        /** Fetches and parses off the main thread; prompts on it when the checker says so. */
        fun update() {
            val main = Handler(Looper.getMainLooper())
            Thread {
                val entity = runCatching { parser!!.parseJson(URL(updateUrl).readText()) }.getOrNull() ?: return@Thread
                main.post { if (checker.shouldPrompt(context, entity)) prompt(entity) }
            }.start()
        }

        private fun prompt(entity: UpdateEntity) {
            if (context is Activity && context.isFinishing) return
            val forced = entity.updateStatus == 2
            val builder = AlertDialog.Builder(context)
                .setTitle(entity.title)
                .setMessage(entity.updateContent)
                .setCancelable(!forced)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entity.downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            if (!forced) builder.setNegativeButton(android.R.string.cancel) { _, _ -> DefaultUpdateChecker.ignore(context, entity.versionCode) }
            val dialog = builder.show()
            if (themeColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor)
        }
    }
}
