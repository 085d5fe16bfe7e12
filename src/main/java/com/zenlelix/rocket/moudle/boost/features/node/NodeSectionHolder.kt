/*
 * Epoxy model for the node list section header, which shows one formatted tip string chosen by
 * tipsRes.
 */
package com.zenlelix.rocket.moudle.boost.features.node

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.moudle.boost.R

@EpoxyModelClass(layout = R.layout.boost_item_node_section)
abstract class NodeSectionHolder : StyledEpoxyModel<ViewHolder>() {

    @StringRes @EpoxyAttribute
    var tipsRes: Int = R.string.tap_booster_auto_boost_tips

    override fun getDefaultLayout(): Int = R.layout.boost_item_node_section

    override fun onStyleItemView(itemView: View) {
        super.onStyleItemView(itemView)
        // The cast requires item_node_section_tips to be a TextView in the layout, or binding
        // throws ClassCastException. The text is set again from tipsRes on every bind, so changing
        // the attribute updates the header.
        itemView.findViewById<View>(R.id.item_node_section_tips).apply {
            (this as TextView).text = StringResHelper.getFormattedString(tipsRes)
        }
    }
}
