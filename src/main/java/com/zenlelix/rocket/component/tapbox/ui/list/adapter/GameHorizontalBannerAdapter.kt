/*
 * Shows banner rows in a horizontal list. Each row gets its title from the item's content and a
 * divider unless it is the last row. Each row also gets a click listener that opens the item's
 * URL, using the content as the page title, and then logs an analytics click tagged with pageName.
 * Callers set items and pageName, and changing items does not notify the adapter.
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
import com.zenlelix.rocket.component.tapbox.ui.list.holder.GameHorizontalBannerViewHolder

internal class GameHorizontalBannerAdapter : RecyclerView.Adapter<GameHorizontalBannerViewHolder>() {

    var items: List<GameOperatorItems> = emptyList()

    var pageName: String? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHorizontalBannerViewHolder {
        return GameHorizontalBannerViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.tapbox_item_horizontal_banner, parent, false)
        )
    }

    override fun onBindViewHolder(holder: GameHorizontalBannerViewHolder, position: Int) {
        // Example: with 3 items lastIndex is 2, so rows 0 and 1 show a divider and row 2 does not.
        holder.setDividerVisible(position != items.lastIndex)
        holder.setTitle(items[position].content ?: "")
        holder.itemView.setOnClickListener {
            // There is no empty-URL check here, so a null URL still opens a page with an empty
            // string as its address.
            UserRouter.openWebPage(holder.itemView.context, items[position].url ?: "", items[position].content ?: "")
            EventBuilder().apply {
                setPath(holder.itemView.context?.scanForActivity()?.getScreenUrl2())
                setAction("OtherClick")
                setType("PendantClick")
                setIdentify(pageName)
                putParam("context", items[position].content)
                putParam("address", items[position].url)
            }.trackClick()
        }
    }
}
