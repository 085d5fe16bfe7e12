/*
 * Holds the views of one search result row, looked up once when the holder is built, plus the
 * AppInfo last bound to it.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.adapter

import android.view.View
import android.widget.TextView
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.view.TapSimpleDraweeView
import com.zenlelix.rocket.commonlibrary.view.tags.TapCompatTagTitleView
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.model.discovery.R

internal class SearchViewHolder(parent: View) : CommonViewHolder(parent) {

  /**
   * Set by SearchAdapter.bindItem and read by onHolderAttached; it stays null until the first
   * bind.
   */
  var appInfo: AppInfo? = null    // 方便记录 EventData Ext 数据

  /**
   * 游戏名 TextView
   */
  val gameNameView: TextView = parent.findViewById(R.id.discoverySearchTvListItemGameName)

  /**
   * Each id must exist in the inflated layout. If one is missing, findViewById returns null and
   * the non-null property fails at construction.
   */
  val tagTitleView: TapCompatTagTitleView = parent.findViewById(R.id.discoverySearchTapTitleView)

  val actionButton: GameActionButton = parent.findViewById(R.id.discoverySearchListItemActionButtonNew)

  val iconView: TapSimpleDraweeView = parent.findViewById(R.id.discoverySearchListItemIconIv)

  val dividerView: View = parent.findViewById(R.id.discoveryListItemDivider)

}
