// Stand-in for XUpdate's update entity (see com/xuexiang/xupdate/XUpdate.kt).
package com.xuexiang.xupdate.entity

class UpdateEntity {
    var updateStatus = 0
        private set
    var versionCode = 0
        private set
    var versionName: String? = null
        private set
    var title: String? = null
        private set
    var updateContent: String? = null
        private set
    var downloadUrl: String? = null
        private set
    var size = 0L
        private set

    fun setUpdateStatus(status: Int) = apply { updateStatus = status }
    fun setVersionCode(code: Int) = apply { versionCode = code }
    fun setVersionName(name: String?) = apply { versionName = name }
    fun setTitle(text: String?) = apply { title = text }
    fun setUpdateContent(text: String?) = apply { updateContent = text }
    fun setDownloadUrl(url: String?) = apply { downloadUrl = url }
    fun setSize(bytes: Long) = apply { size = bytes }
}
