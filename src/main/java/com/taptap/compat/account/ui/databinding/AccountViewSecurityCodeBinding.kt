/*
 * Holds the inflated account_view_security_code layout: one EditText that takes the code and six
 * text views, all looked up once in the constructor.
 */
package com.taptap.compat.account.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.taptap.compat.account.ui.R

/** The view binding of account_view_security_code. */
class AccountViewSecurityCodeBinding private constructor(val root: View) {
    @JvmField val codeInput: EditText = root.findViewById(R.id.code_input)
    @JvmField val codeText1: TextView = root.findViewById(R.id.code_text1)
    @JvmField val codeText2: TextView = root.findViewById(R.id.code_text2)
    @JvmField val codeText3: TextView = root.findViewById(R.id.code_text3)
    @JvmField val codeText4: TextView = root.findViewById(R.id.code_text4)
    @JvmField val codeText5: TextView = root.findViewById(R.id.code_text5)
    @JvmField val codeText6: TextView = root.findViewById(R.id.code_text6)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AccountViewSecurityCodeBinding {
            // Inflates without attaching so that parent still supplies the layout params; the view
            // is added afterwards only when attachToParent is true and parent is not null.
            val view = inflater.inflate(R.layout.account_view_security_code, parent, false)
            if (attachToParent) parent?.addView(view)
            return AccountViewSecurityCodeBinding(view)
        }
    }
}
