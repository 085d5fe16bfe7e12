/*
 * Shows the official messages in a RecyclerView and opens a message's page on tap. initViews
 * starts a coroutine tied to the activity's lifecycle that collects fetchMessages. For each
 * successful result that carries a list, it installs a new MessageAdapter over that list. The
 * adapter binds title and summary into MessageHolder views and routes clicks through
 * UserRouter.openWebPage.
 */
package com.zenlelix.rocket.moudle.user.features.officialmessage

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.moudle.user.R
import com.zenlelix.rocket.tap.message.api.MessageApi
import com.zenlelix.rocket.tap.message.bean.MessageInfo
import com.zenlelix.rocket.tap.message.bean.MessageInfoListParser
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tap.net.api.core.TapResult

/** The official messages: newest first; a message opens its page. */
class OfficialMessageActivity : CommonBaseActivity() {

    companion object {
        fun start(context: Context) {
            // When scanForActivity yields null, the safe call skips the start and nothing opens.
            context.scanForActivity()?.startActivityWithPath(Intent(context, OfficialMessageActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.user_activity_official_message

    override fun getTitleText(): String = getString(R.string.user_official_message_title)

    override fun initViews() {
        val list = findViewById<RecyclerView>(R.id.rv_official_message)
        lifecycleScope.launch {
            // Each emission is checked on its own: a failure, or a success whose data or
            // cachedList is null, leaves the current adapter in place, while a later success
            // replaces it.
            MessageApi().fetchMessages().collect { result ->
                (result as? TapResult.SuccessResult<MessageInfoListParser>)?.data?.cachedList?.let { list.adapter = MessageAdapter(it) }
            }
        }
    }

    /**
     * Holds a fixed list; new data installs a new adapter rather than updating this one.
     */
    private class MessageAdapter(private val items: List<MessageInfo>) : RecyclerView.Adapter<MessageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MessageHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_official_message, parent, false))

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            val message = items[position]
            holder.title.text = message.title
            holder.summary.text = message.summary
            // The listener captures the message at this position, so a recycled holder opens the
            // message it was last bound to.
            holder.itemView.setOnClickListener { UserRouter.openWebPage(it.context, message.url, message.title) }
        }

        override fun getItemCount() = items.size
    }

    private class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_official_message_title)
        val summary: TextView = view.findViewById(R.id.tv_official_message_summary)
    }
}
