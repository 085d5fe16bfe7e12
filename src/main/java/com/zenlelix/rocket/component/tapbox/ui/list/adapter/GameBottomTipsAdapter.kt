/*
 * Shows announcement tips as a list. onCreateViewHolder inflates a tip row. onBindViewHolder sets
 * the row's text and a click listener that opens the item's URL as a web page and then records an
 * analytics click. Callers set items and pageName, and pageName becomes the event's identify
 * value.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorItems
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.ui.list.holder.GameBottomTipsViewHolder

internal class GameBottomTipsAdapter : RecyclerView.Adapter<GameBottomTipsViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so the caller has to trigger the refresh.
     */
    var items = listOf<GameOperatorItems>()

    var pageName: String? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameBottomTipsViewHolder {
        return GameBottomTipsViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.tapbox_item_bottom_tips, parent, false)
        )
    }

    override fun onBindViewHolder(holder: GameBottomTipsViewHolder, position: Int) {
        holder.setContent(items[position].content ?: "")
        // The listener reads items[position] when the click happens, not at bind time, so the
        // bound position must still be valid in the current list.
        holder.itemView.setOnClickListener {
            items[position].url.let { url ->
                if (url.isNullOrEmpty().not()) {
                    UserRouter.openWebPage(holder.itemView.context, items[position].url ?: "", "")
                }
            }
            EventBuilder().apply {
                setPath(holder.itemView.context?.scanForActivity()?.getScreenUrl2())
                setAction("OtherClick")
                setType("AnnouncementClick")
                setIdentify(pageName)
                // Null content or URL is passed to the event as is, unlike the empty-string
                // fallbacks used for display and navigation.
                putParam("context", items[position].content)
                putParam("address", items[position].url)
            }.trackClick()
        }
    }
}
