/*
 * Holds a horizontal banner row for a RecyclerView, looking up its title and divider views once so
 * each bind only sets text and toggles the divider.
 */
package com.zenlelix.rocket.moudle.mygame.item

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.mygame.R

class GameHorizontalBannerViewHolder(
  itemView: View
): RecyclerView.ViewHolder(itemView) {
  private val titleView = itemView.findViewById<TextView>(R.id.mygame_item_horizontal_banner_title)
  private val dividerView = itemView.findViewById<View>(R.id.mygame_item_horizontal_banner_divider)

  fun setTitle(context: String) {
    titleView.text = context
  }

  fun setDividerVisible(visible: Boolean) {
    if (visible) {
      dividerView.visible()
    } else {
      // Both branches are needed because a recycled holder keeps the previous row's divider state.
      dividerView.gone()
    }
  }
}
