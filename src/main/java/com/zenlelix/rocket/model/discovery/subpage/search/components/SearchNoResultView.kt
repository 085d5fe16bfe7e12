/*
 * Custom LinearLayout for the no-result state. It inflates its layout into itself on construction
 * and forwards taps on the send-game button to sendGameButtonClickListener.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zenlelix.rocket.model.discovery.R

class SearchNoResultView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  /**
   * Read when the button is tapped, so it can be set after construction; while it is null, taps do
   * nothing.
   */
  var sendGameButtonClickListener: (() -> Unit)? = null // 点击去投稿的 click listener

  init {
    initView(context)
  }

  private fun initView(context: Context) {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.discovery_search_component_no_result, this)
    bindClickListeners(view)
  }

  private fun bindClickListeners(view: View) {
    view.findViewById<LinearLayout>(R.id.discovery_search_btn_no_result_send_game)
      .setOnClickListener {
        sendGameButtonClickListener?.invoke()
      }
  }
}
