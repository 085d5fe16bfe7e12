/*
 * Binds regions into grid cells that show the name and a checkbox icon, which is on only where
 * gameId equals selectedRegionId. Each cell's tag holds its bound position. A click listener
 * attached when the cell is created passes that tag to the CountCallback. The caller then updates
 * the selection and refreshes the rows itself.
 */
package com.zenlelix.rocket.moudle.boost.features.region

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.listener.CountCallback

class RegionListAdapterV2(
    private val regionList: List<GameBean>,
    private var selectedRegionId: Long,
    private val clickItemListener: CountCallback
) : RecyclerView.Adapter<RegionListAdapterV2.RegionViewHolder>() {

    override fun getItemCount(): Int {
        return regionList.size
    }

    /**
     * Only stores the id; rows show it after the caller calls notifyDataSetChanged.
     */
    fun setSelectedRegionId(regionId: Long) {
        selectedRegionId = regionId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.boost_item_region_list, parent, false).apply {
                // Reads the tag at click time rather than capturing a position, so a recycled view
                // reports the position it was last bound to.
                this.setOnClickListener {
                    clickItemListener.onCountChanged(it.tag as Int)
                }
            }
        return RegionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        val item = regionList[position]
        holder.parent.findViewById<TextView>(R.id.item_region_list_region_name).text = item.region
        //根据是否选中来显示不同的底层
        holder.parent.findViewById<ImageView>(R.id.item_region_list_select_btn).setImageResource(
            if (item.gameId == selectedRegionId) R.drawable.ic_gb_oval_checkbox_on else R.drawable.ic_gb_oval_checkbox_off
        )
        // Overwritten on each rebind, keeping the tag in step with whatever item the recycled view
        // now shows.
        holder.parent.tag = position
    }

    class RegionViewHolder(val parent: View) : RecyclerView.ViewHolder(parent)
}
