/*
 * Epoxy model for the search history block: the history strings appear as clickable tags, with a
 * clear button and an optional divider. onStyleItemView rebuilds the tags and wires the clicks.
 * The clicks read the callback attributes only when they fire, so a callback assigned later still
 * takes effect.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModelClass
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.view.TagsListener
import com.zenlelix.rocket.commonlibrary.view.TagsLayout
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.model.discovery.R
import kotlinx.android.synthetic.main.discovery_search_component_history.view.*

@EpoxyModelClass
internal abstract class SearchHistoryComponent : StyledEpoxyModel<ViewHolder>() {

  @EpoxyAttribute
  @set:JvmName("updateTags")
  var tags: List<String>? = emptyList()

  // 点击某个 tag 时回调，返回被点击的 tag 的 String
  @EpoxyAttribute(
    DoNotHash
  )
  @set:JvmName("updateOnTagClick")
  var onTagClick: ((String) -> Unit)? = null

  // 点击 “清空” 时回调
  @EpoxyAttribute(
    DoNotHash
  )
  @set:JvmName("updateOnClearClick")
  var onClearClick: (() -> Unit)? = null

  @EpoxyAttribute(
    DoNotHash
  )
  @get:JvmName("getHasNewGame") @set:JvmName("updateHasNewGame")
  var showDivider: Boolean = true

  // One listener per model instance. It forwards the tapped tag's text to onTagClick, and a null
  // callback ignores the tap.
  private val tagClickListener = object : TagsListener {

    override fun onTagSelected(tagView: TagsLayout.TagView) {
      onTagClick?.invoke(tagView.text)
    }
  }

  override fun getDefaultLayout() = R.layout.discovery_search_component_history

  override fun onStyleItemView(itemView: View) {
    super.onStyleItemView(itemView)
    // Each history string fills both TagInfo arguments. A null list skips setChildTags and leaves
    // whatever tags the view already had, while an empty list is passed on.
    val tagInfos = tags?.map { TagsLayout.TagInfo(it, it) }

    itemView.searchHistoryTags.tagClickListener = tagClickListener
    if (tagInfos != null) {
      itemView.searchHistoryTags.setChildTags(tagInfos)
    }

    itemView.discoverySearchIvHistoryClear.setOnClickListener {
      onClearClick?.invoke()
    }

    // True shows the divider and false hides it; on the JVM the getter is named getHasNewGame.
    if (!showDivider) {
      itemView.divider_line.gone()
    } else {
      itemView.divider_line.visible()
    }
  }
}
