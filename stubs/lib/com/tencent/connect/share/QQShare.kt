// Stand-in for the QQ open SDK (com.tencent.connect.share): the kinds of a share to QQ and the keys
// of the Bundle that carries it to the QQ app.
package com.tencent.connect.share

object QQShare {
    const val SHARE_TO_QQ_TYPE_DEFAULT = 1
    const val SHARE_TO_QQ_TYPE_AUDIO = 2
    const val SHARE_TO_QQ_TYPE_IMAGE = 5

    const val SHARE_TO_QQ_KEY_TYPE = "req_type"
    const val SHARE_TO_QQ_TITLE = "title"
    const val SHARE_TO_QQ_SUMMARY = "summary"
    const val SHARE_TO_QQ_TARGET_URL = "targetUrl"
    const val SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl"
    const val SHARE_TO_QQ_EXT_INT = "cflag"

    /** With SHARE_TO_QQ_EXT_INT, QQ opens the share in QZone. */
    const val SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1
}
