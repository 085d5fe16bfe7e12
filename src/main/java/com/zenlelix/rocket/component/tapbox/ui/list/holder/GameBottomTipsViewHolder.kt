/*
 * Row holder for a bottom tip that finds its text view once at construction; setContent writes the
 * given string into it.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.component.tapbox.R

internal class GameBottomTipsViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val contentView: TextView = itemView.findViewById(R.id.mygame_item_content)

    fun setContent(content: String) {
        contentView.text = content
    }
}
