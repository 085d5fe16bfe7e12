/*
 * Renders LanguageDto entries as rows showing name and translated name. It marks the row whose
 * locale equals the adapter's current locale with a state icon and passes row taps to onItemClick.
 * Setting locale does not refresh rows by itself, so the owner must call a notify method to rebind
 * the mark.
 */
package com.zenlelix.rocket.moudle.user.features.languagesettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageDto
import com.zenlelix.rocket.moudle.user.R
import java.util.Locale

internal class LanguageAdapter(
    private val items: List<LanguageDto> = listOf(),
    var locale: Locale? = null,
    val onItemClick:(LanguageDto) -> Unit = {}
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.user_item_language_list,
                parent, false
            )
        return LanguageViewHolder(itemView)
    }

    // Each bind recomputes both the state icon and the divider, because recycled holders keep the
    // visibility of the row they showed before. The icon uses gone, so it takes no space when
    // unselected. A null locale selects no row unless an item's locale is also null.
    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.nameView.text = items[position].name
        holder.introView.text = items[position].translatedName
        if (locale == items[position].locale) {
            holder.stateView.visible()
        } else {
            holder.stateView.gone()
        }
        holder.itemView.setOnClickListener {
            onItemClick.invoke((items[position]))
        }
        // 限制底部分割线
        if (position == itemCount -1) {
            holder.dividerView.invisible()
        } else {
            holder.dividerView.visible()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // The four child views are looked up once per inflated row, and every later bind reuses them.
    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = view.findViewById<TextView>(R.id.tv_name_item_language_list)
        val introView = view.findViewById<TextView>(R.id.tv_name_intro_item_language_list)
        val stateView = view.findViewById<ImageView>(R.id.iv_select_state_item_language_list)
        val dividerView = view.findViewById<FrameLayout>(R.id.tv_divider_item_language_list)
    }
}
