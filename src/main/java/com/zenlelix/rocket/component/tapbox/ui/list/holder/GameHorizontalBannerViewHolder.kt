/*
 * Row holder for one horizontal banner entry. It finds its title and divider views once at
 * construction. The adapter then sets the title text for each row and calls setDividerVisible,
 * which uses visible() or gone() to show or hide the divider.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.component.tapbox.R

internal class GameHorizontalBannerViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.mygame_item_horizontal_banner_title)
    private val dividerView: View = itemView.findViewById(R.id.mygame_item_horizontal_banner_divider)

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDividerVisible(isVisible: Boolean) {
        if (isVisible) {
            dividerView.visible()
        } else {
            dividerView.gone()
        }
    }
}
