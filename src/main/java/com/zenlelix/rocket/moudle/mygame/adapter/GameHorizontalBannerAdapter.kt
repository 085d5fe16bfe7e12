/*
 * Shows GameOperatorItems as horizontal banner rows with a title and a divider between rows. A tap
 * always opens the item's url in a web page titled with its content and records a "PendantClick"
 * event carrying source, the content and the url. Items and source are plain fields that the
 * caller fills, and the caller must notify the adapter itself.
 */
package com.zenlelix.rocket.moudle.mygame.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorItems
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.moudle.mygame.item.GameHorizontalBannerViewHolder
import com.zenlelix.rocket.mygame.R

class GameHorizontalBannerAdapter : RecyclerView.Adapter<GameHorizontalBannerViewHolder>() {
    var items: List<GameOperatorItems> = listOf()
    var source: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHorizontalBannerViewHolder {
        return GameHorizontalBannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mygame_item_horizontal_banner, parent, false))
    }

    override fun onBindViewHolder(holder: GameHorizontalBannerViewHolder, position: Int) {
        // The divider is shown on every row except the last. With 3 items, rows 0 and 1 show it
        // and row 2 hides it.
        holder.setDividerVisible(position != items.lastIndex)
        holder.setTitle(items[position].content ?: "")
        holder.itemView.setOnClickListener {
            // Unlike the tips adapter, this opens the page with no check on url, so a null url is
            // passed on as an empty string. content is used as the page title.
            UserRouter.openWebPage(holder.itemView.context, items[position].url ?: "", items[position].content ?: "")
            // The analytics event is sent after navigation is requested. Its path is the
            // activity's screen URL, or null if no activity is found.
            EventBuilder().apply {
                setPath(holder.itemView.context.scanForActivity()?.getScreenUrl2())
                setAction("OtherClick")
                setType("PendantClick")
                setIdentify(source)
                putParam("context", items[position].content)
                putParam("address", items[position].url)
                trackClick()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
