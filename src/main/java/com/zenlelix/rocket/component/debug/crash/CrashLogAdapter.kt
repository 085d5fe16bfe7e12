/*
 * Shows crash log files in a list, one row per file, labelling each row with a time read from the
 * file name and handing the tapped File to itemClick. The list is used as given: getItemCount and
 * onBindViewHolder read it by position, and Holder keeps the time TextView found in the inflated
 * row.
 */
package com.zenlelix.rocket.component.debug.crash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.zenlelix.rocket.R.id
import com.zenlelix.rocket.gp.R
import java.io.File

class CrashLogAdapter(
    private val logList: List<File>,
    val itemClick: (File) -> Unit
) : RecyclerView.Adapter<CrashLogAdapter.Holder>() {

    override fun getItemCount(): Int = logList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        logList.getOrNull(position)?.also { file ->
            // the file name holds the crash time
            file.name.toLongOrNull()?.also {
                // The number is treated as epoch milliseconds and turned into readable text by
                // TimeUtils.
                holder.timeTv.text = TimeUtils.millis2String(it)
            }

            // The listener is set again on every bind, so a recycled row reports the file it now
            // shows.
            holder.itemView.setOnClickListener { itemClick.invoke(file) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_debug_log_crash, parent, false)
        return Holder(root)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val timeTv = view.findViewById<TextView>(id.logTime)
    }
}
