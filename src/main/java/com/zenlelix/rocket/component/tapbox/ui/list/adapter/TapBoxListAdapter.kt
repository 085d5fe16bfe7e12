/*
 * Adapts the paged view model's items to tap-box rows, with a header and no footer.
 * createPlaceholderViewHolder returns a TapBoxListHeadViewHolder, which is the type bindHeader
 * looks for. bindHeader wires that holder's clicks after the base binding. bindItem fills app rows
 * created by createItemViewHolder.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.net.list.CommonAdapter
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.ui.list.holder.TapBoxListHeadViewHolder
import com.zenlelix.rocket.component.tapbox.ui.list.holder.TapBoxViewHolder

class TapBoxListAdapter(viewModel: PageModel<*, *>) :
    CommonAdapter<CommonViewHolder>(viewModel, hasFooter = false, hasHeader = true) {

    /**
     * Holders or beans of any other type are skipped silently, so only AppInfo beans in
     * TapBoxViewHolder rows get bound.
     */
    override fun bindItem(holder: CommonViewHolder, bean: Any, position: Int) {
        val vh = (holder as? TapBoxViewHolder) ?: return
        val appInfo = (bean as? AppInfo) ?: return
        // The holder's fields are set before bindData is called.
        vh.appInfo = appInfo
        vh.itemPosition = position
        vh.bindData()
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return TapBoxViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.tapbox_item_game_info, parent, false)
        )
    }

    override fun createPlaceholderViewHolder(parent: ViewGroup): CommonViewHolder {
        return TapBoxListHeadViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.tapbox_list_head_view, parent, false)
        )
    }

    override fun bindHeader(holder: CommonViewHolder) {
        // The base header binding runs first. Clicks are wired only when the holder is a
        // TapBoxListHeadViewHolder.
        super.bindHeader(holder)
        (holder as? TapBoxListHeadViewHolder)?.let {
            it.bindClicks()
        }
    }
}
