// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share): how a share to Weibo ended.
package com.sina.weibo.sdk.share

import com.sina.weibo.sdk.common.UiError

interface WbShareCallback {
    fun onComplete()
    fun onError(error: UiError)
    fun onCancel()
}
