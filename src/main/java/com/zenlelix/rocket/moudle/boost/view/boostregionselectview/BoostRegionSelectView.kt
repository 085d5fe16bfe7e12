package com.zenlelix.rocket.moudle.boost.view.boostregionselectview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.features.region.RegionListAdapterV2
import com.zenlelix.rocket.moudle.boost.listener.CountCallback
import org.kodein.di.generic.instance

/**
 * The region step of the boost window: lists the app's games by region, the saved choice
 * ticked; a tap picks that region, cancel closes.
 */
class BoostRegionSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), CountCallback {

    private val gameRepository: GameRepositoryV2 by BaseApplication.instance.kodein.instance()
    private var listener: RegionSelectListener? = null
    private var regions: List<GameBean> = emptyList()

    init {
        LayoutInflater.from(context).inflate(R.layout.boost_layout_boost_window_region, this, true)
        findViewById<View>(R.id.boost_window_region_cancel).setOnClickListener { listener?.onCancel() }
    }

    fun bindAppInfo(appInfo: AppInfo) {
        regions = appInfo.identifier?.let { gameRepository.getGamesByPackageName(it) } ?: emptyList()
        findViewById<TextView>(R.id.boost_window_region_title).text = appInfo.title
        val root = regions.lastOrNull { it.parentID == null }
        val selectedId = root?.let { AppPreferences.getRegionValue(it.gameId) } ?: 0L
        findViewById<RecyclerView>(R.id.boost_window_region_list).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = RegionListAdapterV2(regions, selectedId, this@BoostRegionSelectView)
        }
    }

    fun setListener(listener: RegionSelectListener) {
        this.listener = listener
    }

    override fun onCountChanged(count: Int) {
        listener?.onRegionSelected(regions[count])
    }
}
