/*
 * Epoxy model that binds one booster node row. On each bind, the model's attributes set the row's
 * label, selection check mark, latency text and icon, background and divider. The latency views
 * are looked up and cached in fields before updateDelay runs, because that method reaches them
 * only through those fields.
 */
package com.zenlelix.rocket.moudle.boost.features.node

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModelClass
import com.blankj.utilcode.util.ColorUtils
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean

@EpoxyModelClass(layout = R.layout.boost_item_node)
abstract class BoostNodeHolder :
        StyledEpoxyModel<ViewHolder>() {

    @EpoxyAttribute @DrawableRes
    var backgroundRes: Int = R.drawable.bg_corner8_color_shadow_bg
    /**
     * Must be set before the row binds; reading it while still uninitialised throws.
     */
    @EpoxyAttribute
    @set:JvmName("setNodeBeanValue")
    lateinit var nodeBean: BoosterNodeBean
    @EpoxyAttribute
    var selectedName: String? = null
    @EpoxyAttribute
    var isSelected = false
    @EpoxyAttribute
    @set:JvmName("setDividerVisible")
    var isShowDivider: Boolean = false
    /**
     * Excluded from Epoxy's diff hash, so a new lambda on its own does not cause a rebind.
     */
    @EpoxyAttribute(DoNotHash)
    var onItemClick: ((BoosterNodeBean) -> Unit)? = null
    private var netStateView: ImageView? = null
    private var delayView: TextView? = null

    override fun getDefaultLayout(): Int = R.layout.boost_item_node

    override fun onStyleItemView(itemView: View) {
        super.onStyleItemView(itemView)
        // A click is dropped when ClickThrottle reports a fast repeat, and onItemClick runs only
        // while isSelected is true.
        itemView.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            if (isSelected) onItemClick?.invoke(nodeBean)
        }
        val selectIcon = itemView.findViewById<ImageView>(R.id.item_node_select_state)
        // The check mark follows name equality with selectedName, not isSelected; a null
        // selectedName always hides it.
        if (selectedName != null && selectedName == nodeBean.name) {
            selectIcon.visible()
        } else {
            selectIcon.gone()
        }
        itemView.findViewById<TextView>(R.id.item_node_name)
                .text = "${nodeBean.country}-${nodeBean.city} ${nodeBean.title}"

        netStateView = itemView.findViewById(R.id.item_node_net_state)
        delayView = itemView.findViewById(R.id.item_node_delay_data)

        // Must run after the two lookups above; called earlier, the safe calls would skip on null
        // views or write into widgets cached from a previous bind.
        updateDelay(nodeBean.delay, nodeBean.enable)

        val root = itemView.findViewById<ConstraintLayout>(R.id.item_node_root)
        root.setBackgroundResource(backgroundRes)

        // isSelected picks the name colour and shows or hides the latency views that updateDelay
        // has just filled.
        if (isSelected) {
            itemView.findViewById<TextView>(R.id.item_node_name)
                .setTextColor(ColorUtils.getColor(R.color.GB_Gray_08))
            netStateView?.visible()
            delayView?.visible()
        } else {
            itemView.findViewById<TextView>(R.id.item_node_name)
                .setTextColor(ColorUtils.getColor(R.color.GB_Gray_03))
            netStateView?.gone()
            delayView?.gone()
        }

        val divider = itemView.findViewById<View>(R.id.item_node_divider)

        if (isShowDivider) {
            divider.visible()
        } else {
            divider.gone()
        }
    }

    /**
     * delay is used only when normal is true; otherwise the text shows "--" and the icon is the
     * none drawable.
     */
    private fun updateDelay(delay: Int, normal: Boolean) {
        delayView?.text =
            StringResHelper.getFormattedString(
                R.string.nodeListItemTextLatency,
                if (normal) delay.toString() else "--"
            )
        // Under 80 ms shows the strongest signal icon, above 199 ms the weakest.
        if (normal) {
            if (delay < 80) {
                netStateView?.setImageResource(R.drawable.ic_gb_latency_high)
            } else if (80 > delay ||
                199 < delay
            ) {
                netStateView?.setImageResource(R.drawable.ic_gb_latency_low)
            } else {
                // Reached for delays from 80 to 199 inclusive, for example 150 ms.
                netStateView?.setImageResource(R.drawable.ic_gb_latency_medium)
            }
        } else {
            netStateView?.setImageResource(R.drawable.ic_gb_latency_none)
        }
    }

}
