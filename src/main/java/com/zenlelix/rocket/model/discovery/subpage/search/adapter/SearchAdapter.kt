/*
 * Binds search result AppInfo items into recycled rows and sends an impression event each time a
 * row is attached. createItemViewHolder inflates the row into a SearchViewHolder, and bindItem
 * fills it and stores the AppInfo on the holder. onHolderAttached later reads that stored AppInfo
 * to get the appId it tracks. The action button resolves the parent game from GameStateCache and
 * hands it to the constructor callback.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.blankj.utilcode.util.SizeUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.TagStyles
import com.zenlelix.rocket.commonlibrary.net.list.CommonAdapter
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.link.getGamePackageNames
import com.zenlelix.rocket.model.discovery.R
import com.zenlelix.rocket.model.discovery.subpage.search.viewmodel.SearchViewModel

internal class SearchAdapter(
  viewModel: SearchViewModel,
  private val actionButtonClick: (GameBean?) -> Unit
) : CommonAdapter<SearchViewHolder>(viewModel) {

  /**
   * Right margin for each tag, 4dp converted to pixels once when the adapter is built and reused
   * for every tag.
   */
  private val tagSpacing = SizeUtils.dp2px(4f)

  override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
    return SearchViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.discovery_search_game_list_item, parent, false)
    )
  }

  override fun bindItem(holder: SearchViewHolder, bean: Any, position: Int) {
    // An item that is not an AppInfo leaves the row as it was.
    val appInfo = bean as? AppInfo ?: return

    holder.appInfo = appInfo
    holder.gameNameView.text = appInfo.title
    holder.actionButton.update(appInfo, GameExtra(position, FromPage.Search))
    // The parent game is looked up when the button is tapped, not at bind time, so the callback
    // gets the cache's current value. A null identifier or an empty cache entry gives null.
    holder.actionButton.clickBack = { _, _ ->
      val identifier = appInfo.identifier
      actionButtonClick.invoke(if (identifier != null) GameStateCache.getLiveData(identifier).value?.parentGame else null)
    }
    holder.iconView.setImage(appInfo.icon)
    holder.tagTitleView.run {
      // 清除之前的 tag 以及 title
      clearTags()
      // 添加包名 tag
      getGamePackageNames(appInfo)?.forEach {
        addTags(
          TagStyles.createTagBuilder().apply {
            setText(it)
            setIconMargin(0f)
            setRightMargin(tagSpacing.toFloat())
          }.build()
        )
      }
      // 如果是渠道服，添加渠道标签
      if (appInfo.packageInfo?.isChannel == true) {
        appInfo.packageInfo?.packageLabel?.let { tag ->
          addTags(
            TagStyles.getDefaultTagBuilder().apply {
              setText(tag)
              setIconMargin(0f)
              setRightMargin(tagSpacing.toFloat())
            }.build()
          )
        }
      }
      // 将加速时长 title 还原
      setTitle("0")
      build()
      refresh()
      // The reset title is drawn in a transparent colour after refresh, so its text does not show.
      setTextColor(Color.TRANSPARENT)
    }
    // Worked example: with itemCount 10 and no more pages, only position 8 hides its divider.
    // Every other position shows it, as does every position while hasMore is true.
    if (position == itemCount - 2 && !hasMore) {
      holder.dividerView.gone()
    } else {
      holder.dividerView.visible()
    }
  }

  override fun onHolderAttached(holder: CommonViewHolder) {
    super.onHolderAttached(holder)
    (holder as? SearchViewHolder)?.appInfo?.appId?.let { appId ->
      EventBuilder().run {
        setPath(PagePaths.searchResultsPath)
        setAction("GameView")
        setType("Game")
        setIdentify(appId)
        trackImpl()
      }
    }
  }

}
