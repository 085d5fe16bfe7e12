/*
 * Binds a text string into the content TextView of a bottom-tips row shown in a RecyclerView.
 */
package com.zenlelix.rocket.moudle.mygame.item

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenlelix.rocket.mygame.R

class GameBottomTipsViewHolder(
  itemView: View
): RecyclerView.ViewHolder(itemView) {

  private val contentView = itemView.findViewById<TextView>(R.id.mygame_item_content)

  fun setContent(content: String) {
    contentView.text = content
  }
}
