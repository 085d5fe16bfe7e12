// Stand-in for XUpdate's update checker (see com/xuexiang/xupdate/XUpdate.kt): prompts for an
// update (a status other than 0) unless the user ignored that version; a forced check prompts anyway.
package com.xuexiang.xupdate.proxy.impl

import android.content.Context
import com.xuexiang.xupdate.entity.UpdateEntity

class DefaultUpdateChecker(private val forceUpdate: Boolean) {

    fun shouldPrompt(context: Context, entity: UpdateEntity): Boolean =
        entity.updateStatus != 0 && (forceUpdate || entity.updateStatus == 2 ||
            prefs(context).getInt(IGNORED, -1) != entity.versionCode)

    companion object {
        private const val IGNORED = "ignored_version"
        private fun prefs(context: Context) = context.getSharedPreferences("xupdate", Context.MODE_PRIVATE)
        fun ignore(context: Context, versionCode: Int) = prefs(context).edit().putInt(IGNORED, versionCode).apply()
    }
}
