/*
 * Defines an Epoxy model for one ranked game row in a discovery list. It binds the title, rank,
 * boost count, like count, icon, action button and divider. The counts are read once from the
 * cached game state rather than observed, so they show whatever was cached at bind time. Each time
 * the row attaches to the window it sends a "GameView" tracking event with the page path, and that
 * path is resolved from the host activity at most once per model.
 */
package com.zenlelix.rocket.model.discovery.item

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.formatCount
import com.zenlelix.rocket.commonlibrary.activityinfo.formatInt
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCorner
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.widget.button.BaseActionButton
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.model.discovery.R

abstract class DiscoveryListItem : StyledEpoxyModel<ViewHolder>() {

    /**
     * Must be set before binding or attaching, because reading an unset lateinit throws.
     */
    lateinit var game: AppInfo

    /**
     * Shown exactly as given. The action button receives order - 1, so rank 1 is reported as
     * position 0.
     */
    var order: Int = 0

    var showDivider: Boolean = false

    override fun getDefaultLayout(): Int {
        return R.layout.discovery_list_item
    }

    override fun onStyleItemView(itemView: View) {
        super.onStyleItemView(itemView)
        with(itemView) {
            findViewById<TextView>(R.id.discoveryListItemGameNameTv).text = game.title

            findViewById<TextView>(R.id.discoveryListItemOrderTv).text = order.toString()

            // Cleared first so a recycled view never shows the previous game's counts when this
            // game has no cached state.
            findViewById<TextView>(R.id.discoveryListItemBoostCount).text = ""
            findViewById<TextView>(R.id.discoveryListItemLikeCount).text = ""
            game.identifier?.let {
                // Reads the cached state once instead of observing it. With no cached state or
                // parent game, the count views are left empty.
                val gameState = GameStateCache.getLiveData(it).value
                gameState?.parentGame?.run {
                    findViewById<TextView>(R.id.discoveryListItemBoostCount).text =
                        formatInt(accelerateTimes, context)
                    findViewById<TextView>(R.id.discoveryListItemLikeCount).text =
                        formatCount(likeCount, context)
                }
            }

            val iconView = findViewById<ImageView>(R.id.discoveryListItemIconIv)
            val iconUrl = game.icon?.mediumUrl
            // The view tag holds the last loaded URL, so rebinding the same game skips the reload.
            // When both values are null, nothing is loaded.
            if (iconView.tag != iconUrl) {
                iconView.loadCorner(iconUrl, cornerRadius = 12)
                iconView.tag = iconUrl
            }

            val actionButton: BaseActionButton = findViewById<GameActionButton>(R.id.discoveryListItemActionButtonNew)
            // The button gets the game plus its zero-based position and the Discover source page.
            actionButton.update(game, GameExtra(order - 1, FromPage.Discover))

            findViewById<FrameLayout>(R.id.discoveryListItemDivider).run {
                if (showDivider) {
                    gone()
                } else {
                    visible()
                }
            }
        }

    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Resolved once and stored on the model, so later attaches reuse the same path even if the
        // view's context changes.
        if (pageName == null) {
            pageName = holder.view?.context?.scanForActivity()?.getScreenUrl2()
        }
        // Games without an appId send no event. Every other attach sends one, so scrolling a row
        // out and back in tracks it again.
        game.appId?.let { appId ->
            EventBuilder().run {
                setPath(this@DiscoveryListItem.pageName)
                setAction("GameView")
                setType("Game")
                setIdentify(appId)
                trackImpl()
            }
        }
    }

    /**
     * Holds the path cached by onViewAttachedToWindow. It stays null until the first attach finds
     * an activity.
     */
    private var pageName: String? = null
}
