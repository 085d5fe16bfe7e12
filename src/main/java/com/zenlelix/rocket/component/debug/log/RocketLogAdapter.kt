/*
 * Binds RocketLogBean entries to rows that show a formatted time and the log text. Entries that
 * carry a throwable are coloured red, and only those rows pass taps to itemClick. Holder keeps the
 * two TextViews found in the inflated row.
 */
package com.zenlelix.rocket.component.debug.log

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.zenlelix.rocket.R.id
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogBean

class RocketLogAdapter(
    private val logList: List<RocketLogBean>,
    val itemClick: (RocketLogBean) -> Unit
) : RecyclerView.Adapter<RocketLogAdapter.Holder>() {

    override fun getItemCount(): Int = logList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        logList.getOrNull(position)?.also { log ->
            holder.timeTv.text = TimeUtils.millis2String(log.time)
            
            if (log.throwable == null) {
                holder.logTv.setTextColor(Color.WHITE)
                // The listener is cleared because rows are recycled. Without this, a plain entry
                // bound into a row that last showed an error entry would still call itemClick with
                // that error entry.
                holder.itemView.setOnClickListener(null)
            } else {
                holder.logTv.setTextColor(Color.RED)
                holder.itemView.setOnClickListener { itemClick.invoke(log) }
            }

            holder.logTv.text = log.log
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_debug_log_rocket, parent, false)
        return Holder(root)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val timeTv = view.findViewById<TextView>(id.logTime)
        val logTv = view.findViewById<TextView>(id.logText)
    }
}
