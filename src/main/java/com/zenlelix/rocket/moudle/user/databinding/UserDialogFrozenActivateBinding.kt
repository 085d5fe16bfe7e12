/*
 * Inflates the dialog layout and holds its four views, each looked up by id once when the binding
 * is built; inflate is the only way to build one, since the constructor is private.
 */
package com.zenlelix.rocket.moudle.user.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenlelix.rocket.moudle.user.R

/** The view binding of user_dialog_frozen_activate. */
class UserDialogFrozenActivateBinding private constructor(val root: View) {
    val sendTips: TextView = root.findViewById(R.id.send_tips)
    val close: View = root.findViewById(R.id.close)
    val cancel: View = root.findViewById(R.id.cancel)
    val confirm: View = root.findViewById(R.id.confirm)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UserDialogFrozenActivateBinding {
            // Inflating against parent without attaching lets the parent supply layout params; the
            // view is then added only when attachToParent is true and parent is non-null.
            val view = inflater.inflate(R.layout.user_dialog_frozen_activate, parent, false)
            if (attachToParent) parent?.addView(view)
            return UserDialogFrozenActivateBinding(view)
        }
    }
}
