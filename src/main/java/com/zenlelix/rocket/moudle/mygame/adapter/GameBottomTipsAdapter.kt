/*
 * Shows GameOperatorItems as a list of text tips. Each tap may open the item's link and always
 * sends an "AnnouncementClick" analytics event tagged with source. The caller sets items and
 * source directly, and assigning items does not notify the adapter, so the caller has to trigger a
 * refresh.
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
import com.zenlelix.rocket.moudle.mygame.item.GameBottomTipsViewHolder
import com.zenlelix.rocket.mygame.R

class GameBottomTipsAdapter : RecyclerView.Adapter<GameBottomTipsViewHolder>() {
    var items: List<GameOperatorItems> = listOf()
    var source: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameBottomTipsViewHolder {
        return GameBottomTipsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mygame_item_bottom_tips, parent, false))
    }

    /**
     * A missing content value is shown as an empty string rather than left blank or stale.
     */
    override fun onBindViewHolder(holder: GameBottomTipsViewHolder, position: Int) {
        holder.setContent(items[position].content ?: "")
        // The listener reads items[position] when the tap happens, not when the row is bound.
        holder.itemView.setOnClickListener {
            // A null or empty url skips navigation, but the analytics event below is still sent.
            // The page opens with an empty title.
            if (!items[position].url.isNullOrEmpty()) {
                UserRouter.openWebPage(holder.itemView.context, items[position].url ?: "", "")
            }
            // The event path comes from the hosting activity's screen URL and is null when no
            // activity is found from the view's context.
            EventBuilder().apply {
                setPath(holder.itemView.context.scanForActivity()?.getScreenUrl2())
                setAction("OtherClick")
                setType("AnnouncementClick")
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
