/*
 * Renders a search result block that splits a game list into pages of three and shows them in a
 * horizontally swiped ViewPager2. onStyleItemView groups the games and installs an outer adapter.
 * Each of its page holders hosts a vertical RecyclerView, and an inner adapter binds one row per
 * game. Rows read cached game state for a region tag, set up the action button and icon, and
 * report an impression when attached. The adapters and holders are inner classes, so rows can
 * reach the model's itemClickCallback.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components.recenlty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCorner
import com.zenlelix.rocket.commonlibrary.base.StyledEpoxyModel
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.model.discovery.R

@EpoxyModelClass
abstract class DiscoverySearchListHorizontalItem: StyledEpoxyModel<ViewHolder>() {

    /**
     * Must be assigned before the view is styled, because reading it uninitialised throws. It is
     * also stored as the pager's tag and compared by equality to decide whether the adapter must
     * be rebuilt.
     */
    @EpoxyAttribute
    lateinit var gamelist: List<@JvmSuppressWildcards AppInfo>

    /** Game Event Callback **/
    @EpoxyAttribute
    var itemClickCallback: ((GameBean?) -> Unit)? = null

    override fun getDefaultLayout(): Int = R.layout.discovery_search_component_item_horizontal_list

    override fun onStyleItemView(itemView: View) {
        super.onStyleItemView(itemView)

        // 将 game list 每 3 个分为一组
        val pairGameList = arrayListOf<List<AppInfo>>()
        // Integer division keeps only full groups. For 7 games, i runs 0 and 1, giving games 0–2
        // and 3–5, so the seventh game lands on no page. Fewer than 3 games gives no pages at all.
        for (i in 0 until gamelist.size / 3) {
            pairGameList.add(gamelist.subList(i * 3, i * 3 + 3))
        }

        // adapter setting
        if (itemView.findViewById<ViewPager2>(R.id.discovery_search_component_item_horizontal_list).adapter == null ||
            itemView.findViewById<ViewPager2>(R.id.discovery_search_component_item_horizontal_list).tag != gamelist) {
            itemView.findViewById<ViewPager2>(R.id.discovery_search_component_item_horizontal_list).adapter = HorizontalNewGameListAdapter(pairGameList)
            itemView.findViewById<ViewPager2>(R.id.discovery_search_component_item_horizontal_list).tag = gamelist
        }
        // 预加载全部分页
        itemView.findViewById<ViewPager2>(R.id.discovery_search_component_item_horizontal_list).offscreenPageLimit =
            (gamelist.size / 3).coerceAtLeast(1)
        // The page limit set above is forced to at least 1 because ViewPager2 rejects 0, which
        // fewer than 3 games would produce. The pager's first child is its internal RecyclerView,
        // and turning off clipChildren lets page content draw beyond that view's bounds. If the
        // cast fails, nothing is changed.
        val rvViewPager =
            itemView.findViewById<ViewPager2>(R.id.discovery_search_component_item_horizontal_list).getChildAt(0) as?
                    RecyclerView
        rvViewPager?.clipChildren = false
    }


    /**
     * Produces one page per group of three, and each bind hands that page's group to the page
     * holder.
     */
    inner class HorizontalNewGameListAdapter(
        private val rowGameList: List<List<AppInfo>>
    ) : RecyclerView.Adapter<HorizontalNewGameListAdapterViewHolder>() {
        override fun onBindViewHolder(holder: HorizontalNewGameListAdapterViewHolder, position: Int) {
            holder.bindGames(rowGameList[position])
        }

        override fun getItemCount(): Int = rowGameList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalNewGameListAdapterViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.discovery_search_component_item_horizontal_list_item, parent, false
            )
            return HorizontalNewGameListAdapterViewHolder(itemView)
        }
    }

    inner class HorizontalNewGameListAdapterViewHolder(rootView: View): RecyclerView.ViewHolder(rootView) {
        private val recyclerView = rootView.findViewById<RecyclerView>(
            R.id.discovery_search_component_item_vertical_list
        )
        /**
         * Installs a fresh vertical adapter on every bind, so a recycled page holder never keeps
         * the previous group's rows.
         */
        fun bindGames(gameList: List<AppInfo>) {
            recyclerView.adapter = NewGameVerticalListAdapter(gameList)
        }
    }

    inner class NewGameVerticalListAdapter(
        private val games: List<AppInfo>,
    ): RecyclerView.Adapter<NewGameVerticalListAdapterViewHolder>() {
        override fun onBindViewHolder(holder: NewGameVerticalListAdapterViewHolder, position: Int) {
            // The last row is flagged so that its divider is hidden.
            holder.bind(games[position], position, position == games.size - 1)
        }
        override fun getItemCount(): Int = games.size

        /**
         * Sends a search-page "GameView" impression every time a row is attached, so a row
         * scrolled away and back is reported again. It relies on appInfo having been set in bind,
         * and rows without an appId send nothing.
         */
        override fun onViewAttachedToWindow(holder: NewGameVerticalListAdapterViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.appInfo?.appId?.let { id ->
                EventBuilder().apply {
                    setPath(PagePaths.searchPath)
                    setAction("GameView")
                    setType("Game")
                    setIdentify(id)
                }.trackImpl()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NewGameVerticalListAdapterViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.discovery_search_component_game_list_item, parent, false
            )
            return NewGameVerticalListAdapterViewHolder(itemView)
        }
    }

    inner class NewGameVerticalListAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the last bound game for the attach-time impression; only bind changes it.
         */
        var appInfo: AppInfo? = null
            private set

        private val nameTextView = view.findViewById<TextView>(R.id.discoverySearchTvListItemGameName)
        private val regionTagTextView = view.findViewById<TextView>(R.id.discoverySearchFlListItemTagArea)

        private val actionButton = view.findViewById<GameActionButton>(R.id.discoverySearchListItemActionButtonNew)
        private val iconImageView = view.findViewById<ImageView>(R.id.discoverySearchListItemIconIv)

        private val dividerView = view.findViewById<View>(R.id.discoveryListItemDivider)

        fun bind(game: AppInfo, index: Int, isLast: Boolean) {
            appInfo = game

            nameTextView.text = game.title

            // Reads the cached state once without observing it; with no identifier or no parent
            // game, the tag stays hidden.
            regionTagTextView.gone()
            game.identifier?.let {
                val gameState = GameStateCache.getLiveData(it)
                val parentGame = gameState.value?.parentGame
                if (parentGame != null) {
                    if (parentGame.region != null) {
                        regionTagTextView.visible()
                        regionTagTextView.text = parentGame.region
                    } else {
                        regionTagTextView.gone()
                    }
                }
            }

            actionButton.visible()
            actionButton.update(game, GameExtra(index, FromPage.Search))
            // The callback always receives null rather than the bound game, whatever the button
            // passes in.
            actionButton.clickBack = { _, _ -> itemClickCallback?.invoke(null) }
            val iconUrl = game.icon?.mediumUrl
            // The URL is kept in the view's tag so that rebinding the same icon skips a reload. A
            // null URL is remembered the same way.
            if (iconImageView.tag != iconUrl) {
                iconImageView.loadCorner(iconUrl, 10)
                iconImageView.tag = iconUrl
            }

            if (isLast) {
                dividerView.gone()
            } else {
                dividerView.visible()
            }
        }
    }
}
