/*
 * Holds the inflated account_area_border_item layout and its area_word text view, which is looked
 * up once when the binding is constructed.
 */
package com.taptap.compat.account.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.taptap.compat.account.ui.R

/** The view binding of account_area_border_item. */
class AccountAreaBorderItemBinding private constructor(val root: View) {
    val areaWord: TextView = root.findViewById(R.id.area_word)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AccountAreaBorderItemBinding {
            // Inflates without attaching so that parent still supplies the layout params, then
            // adds the view only when asked; a null parent leaves the view unattached.
            val view = inflater.inflate(R.layout.account_area_border_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return AccountAreaBorderItemBinding(view)
        }
    }
}
