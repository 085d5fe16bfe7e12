/*
 * Epoxy model for the title row of newly added games. It has no attributes, so every instance
 * renders the same layout unchanged.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components

import com.airbnb.epoxy.EpoxyModelClass
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.model.discovery.R

@EpoxyModelClass
internal abstract class NewAddedTitleComponent : StyledEpoxyModel<ViewHolder>() {

  override fun getDefaultLayout() = R.layout.discovery_search_component_games_new_added_title

}
