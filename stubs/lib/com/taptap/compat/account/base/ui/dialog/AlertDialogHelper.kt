// Stand-in for the TapTap account SDK's server-sent alert (a sign-in service, not rebuilt here): it
// shows the alert's title and text with its buttons and hands the pressed one to callback.
package com.taptap.compat.account.base.ui.dialog

import android.app.AlertDialog
import android.content.Context
import com.taptap.compat.account.base.bean.AlertDialogBean
import com.taptap.compat.account.base.bean.AlertDialogButton

object AlertDialogHelper {
    fun show(context: Context, bean: AlertDialogBean, callback: ((AlertDialogButton) -> Unit)?) {
        val builder = AlertDialog.Builder(context).setTitle(bean.title).setMessage(bean.text)
        bean.okButton?.let { b -> builder.setPositiveButton(b.text) { _, _ -> callback?.invoke(b) } }
        bean.cancelButton?.let { b -> builder.setNegativeButton(b.text) { _, _ -> callback?.invoke(b) } }
        bean.continueButton?.let { b -> builder.setNeutralButton(b.text) { _, _ -> callback?.invoke(b) } }
        builder.show()
    }
}
