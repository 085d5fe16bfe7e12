/*
 * Epoxy model for one game row in the search results, driven by the game, style, divider and click
 * attributes. onStyleItemView fills the title, region, action button, icon and divider from those
 * attributes and from GameStateCache. onStyleHolder sends a GameView event on the search path for
 * the game's appId. The region is read from the cache only at styling time, so a cache change
 * alone does not update a row that is already shown.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModelClass
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCorner
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.model.discovery.R

@EpoxyModelClass
internal abstract class SearchGameComponent  : StyledEpoxyModel<ViewHolder>() {

  @EpoxyAttribute
  @set:JvmName("updateGame")
  lateinit var game: AppInfo

  /**
   * Passed as the first GameExtra argument, the same slot where SearchAdapter passes the item
   * position.
   */
  @EpoxyAttribute
  @get:JvmName("getPosition") @set:JvmName("updatePosition")
  var actionButtonStyle = 0

  /**
   * DoNotHash keeps this field and onGameClick out of Epoxy's equals and hashCode. Changing only
   * them does not count as a model change and does not rebind the row.
   */
  @EpoxyAttribute(DoNotHash)
  @get:JvmName("getLastItem") @set:JvmName("updateLastItem")
  var showDivider: Boolean = false

  @EpoxyAttribute(DoNotHash)
  @set:JvmName("updateOnGameClick")
  var onGameClick : ((gameInfo: GameBean?) -> Unit)? = null

  override fun getDefaultLayout() = R.layout.discovery_search_component_game_list_item

  override fun onStyleItemView(itemView: View) {
    super.onStyleItemView(itemView)
    itemView.findViewById<TextView>(R.id.discoverySearchTvListItemGameName)?.text = game.title
    // The region view shows only when the cache holds a parent game with a region.
    itemView.findViewById<TextView>(R.id.discoverySearchFlListItemTagArea).gone()
    game.identifier?.run {
      val gameInfo = GameStateCache.getLiveData(this).value?.parentGame
      gameInfo?.run {
        if (gameInfo.region != null) {
          itemView.findViewById<TextView>(R.id.discoverySearchFlListItemTagArea).visible()
          itemView.findViewById<TextView>(R.id.discoverySearchFlListItemTagArea)?.text = gameInfo.region
        } else {
          itemView.findViewById<TextView>(R.id.discoverySearchFlListItemTagArea).gone()
        }
      }
    }

    itemView.findViewById<GameActionButton>(R.id.discoverySearchListItemActionButtonNew).visible()
    itemView.findViewById<GameActionButton>(R.id.discoverySearchListItemActionButtonNew).update(game, GameExtra(actionButtonStyle, FromPage.Search))
    itemView.findViewById<GameActionButton>(R.id.discoverySearchListItemActionButtonNew).clickBack = { info, from ->
      onGameClick?.invoke(null)
    }
    itemView.findViewById<ImageView>(R.id.discoverySearchListItemIconIv).run {
      val iconUrl = game.icon?.mediumUrl
      // The view tag holds the URL last loaded, so a rebind with the same URL skips loadCorner.
      // When both the URL and the tag are null, nothing is loaded.
      if (tag != iconUrl) {
        loadCorner(
          iconUrl,
          cornerRadius = 10
        )
        tag = iconUrl
      }
    }

    // A true value hides the divider and false shows it; on the JVM the getter is named
    // getLastItem.
    if (showDivider) {
      itemView.findViewById<FrameLayout>(R.id.discoveryListItemDivider)?.gone()
    } else {
      itemView.findViewById<FrameLayout>(R.id.discoveryListItemDivider)?.visible()
    }
  }

  override fun onStyleHolder(holder: ViewHolder) {
    super.onStyleHolder(holder)
    // Each call sends one event; a game without an appId sends nothing.
    game?.appId?.let {
      EventBuilder().run {
        setPath(PagePaths.searchPath)
        setAction("GameView")
        setType("Game")
        setIdentify(it)
        trackImpl()
      }
    }
  }


}
