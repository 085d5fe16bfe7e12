/*
 * Adapts a paged list of AppInfo from the PageModel into game rows plus one footer. Rows are
 * GameViewHolder instances that get the item, the click callback, a selectMode flag worked out
 * from login state and the boostEvent guest switch, and their position, and then bind. The footer
 * is a MyGameFooterView whose retry actions call request() on the same view model, so loading more
 * and recovering from errors both go back through that model.
 */
package com.zenlelix.rocket.moudle.mygame.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.NestedAppInfoParser
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.net.list.CommonAdapter
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.moudle.mygame.item.GameViewHolder
import com.zenlelix.rocket.moudle.mygame.item.MyGameFooterView
import com.zenlelix.rocket.mygame.R

class GameAdapter(viewModel: PageModel<AppInfo, NestedAppInfoParser>, private val itemClickListener: (AppInfo) -> Unit) : CommonAdapter<CommonViewHolder>(viewModel, true) {

    override fun bindItem(holder: CommonViewHolder, bean: Any, position: Int) {
        // Only GameViewHolder rows are filled in, and any other holder type is left as it is. The
        // fields are set from the bean only when it really is an AppInfo.
        if (holder is GameViewHolder) {
            (bean as? AppInfo)?.let {
                holder.appInfo = it
                // Every bind registers the click callback again, so a recycled holder always
                // reports to this adapter's listener.
                holder.setOnAppInfoListener(itemClickListener)
                // Logged-in users, or users still logging in while guest mode is enabled
                holder.selectMode = (UserRouter.getUserDataInterface()?.isLoggedIn() == true || (UserRouter.getUserDataInterface()?.isLoggingIn() == true && BriroRexState.boostEvent.value?.enableGuest == "true"))
                holder.itemPosition = position
            }
            // bind() runs after appInfo, the listener, selectMode and itemPosition are set, so it
            // reads the values for this position.
            holder.bind()
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mygame_item_game_info, parent, false))
    }

    override fun createFooterViewHolder(parent: ViewGroup): CommonViewHolder {
        // The footer is built in code rather than inflated, so it gets explicit full-width,
        // wrap-height RecyclerView layout params.
        return CommonViewHolder(MyGameFooterView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
    }

    /**
     * Both callbacks given to updateState call the view model's request() again, so each of the
     * footer's actions reloads the list the same way.
     */
    override fun bindFooter(holder: CommonViewHolder, empty: Boolean, error: Throwable?) {
        (holder.itemView as? MyGameFooterView)?.updateState(empty, error, { getViewModel().request() }) { getViewModel().request() }
    }
}
