/*
 * Binds stored rocket log records to rows that show the time, a success or failure label, a
 * disconnect marker and a game label, and the whole row passes taps to itemClick. The game label
 * is built from gameId, plus the game name that GameRepositoryV2 returns when gameId is numeric.
 * Holder keeps the row's views.
 */
package com.zenlelix.rocket.component.debug.log

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.zenlelix.rocket.R.id
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean
import org.kodein.di.generic.instance

class RocketLogListAdapter(
    private val logList: List<RocketLogDbBean>,
    val itemClick: (RocketLogDbBean) -> Unit
): RecyclerView.Adapter<RocketLogListAdapter.Holder>() {

    /**
     * The repository comes from the application's Kodein container through a delegate, so it is
     * fetched on first use rather than when the adapter is built.
     */
    val repository by BaseApplication.instance.kodein.instance<GameRepositoryV2>()


    override fun getItemCount(): Int {
        return logList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        logList.getOrNull(position)?.also { log ->
            holder.timeTv.text = TimeUtils.millis2String(log.rocketTime)
            holder.layout.setOnClickListener { itemClick.invoke(log) }
            // The label starts as the id and a colon. A gameId "42" whose game is named "Moon"
            // gives "42:Moon", while a non-numeric id or a missing game leaves only "42:" or
            // "abc:".
            var name = "${log.gameId}:"
            log.gameId.toLongOrNull()?.also {
                repository.getGameById(it)?.also { game ->
                    name += game.name
                }
            }
            // Only the value 1 counts as success; any other value gets the red failure label.
            if (log.success == 1) {
                holder.successTv.setTextColor(Color.WHITE)
                holder.successTv.text = "成功"
            } else {
                holder.successTv.setTextColor(Color.RED)
                holder.successTv.text = "失败"
            }
            // Both branches set visibility, so a recycled row never keeps the marker from an
            // earlier record.
            if (log.disconnect == 1) {
                holder.disconnTv.visible()
            } else {
                holder.disconnTv.gone()
            }

            holder.gameTv.text = name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_debug_loglist_rocket, parent, false)
        return Holder(root)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val timeTv = view.findViewById<TextView>(id.logTime)
        val successTv = view.findViewById<TextView>(id.logSuccess)
        val gameTv = view.findViewById<TextView>(id.game)
        val disconnTv = view.findViewById<TextView>(id.logDisconn)
        val layout: LinearLayout = view.findViewById(id.logLl)

    }
}
