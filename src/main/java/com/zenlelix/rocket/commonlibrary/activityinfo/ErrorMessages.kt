/*
 * Turns a throwable into a user-facing message.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import com.taptap.compat.account.base.bean.TapServerError
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.R

fun getErrorMessage(e: Throwable?): String? {
    // Only a TapServerError yields text: its own non-empty message first, then the 4xx string for
    // status codes 400..499, otherwise the 5xx string. Null and other throwable types give null.
    var msg: String? = null
    e?.let {
        if (it is TapServerError) {
            msg = BaseApplication.instance.getString(R.string.server_error_5xx)
            if (it.mesage?.isNotEmpty() == true) {
                msg = it.mesage
            } else {
                if (it.statusCode in 400..499) {
                    msg = BaseApplication.instance.getString(R.string.server_error_4xx)
                }
            }
        }
    }
    return msg
}
