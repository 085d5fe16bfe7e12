/*
 * Epoxy model for the empty search state. It inflates its layout and, each time the item view is
 * styled, switches the embedded DefaultCommonExtraView to the EMPTY state.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components

import android.view.View
import com.airbnb.epoxy.EpoxyModelClass
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.net.list.extra.DefaultCommonExtraView
import com.zenlelix.rocket.commonlibrary.net.list.extra.ExtraState
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.model.discovery.R

@Suppress("LeakingThis")
@EpoxyModelClass
internal abstract class SearchEmptyComponent : StyledEpoxyModel<ViewHolder>() {

  override fun getDefaultLayout() = R.layout.discovery_search_empty

  override fun onStyleItemView(itemView: View) {
    super.onStyleItemView(itemView)
    // An empty lambda is passed as the last argument, so whatever it is called for does nothing
    // here.
    itemView.findViewById<DefaultCommonExtraView>(R.id.default_common_extraView).showState(ExtraState.EMPTY, null) {}
  }


}
