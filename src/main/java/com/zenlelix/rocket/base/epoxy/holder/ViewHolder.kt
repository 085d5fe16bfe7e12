/*
 * Epoxy holder that stores the item view it is bound to, so subclasses can read it.
 */
package com.zenlelix.rocket.base.epoxy.holder

import android.view.View
import com.airbnb.epoxy.EpoxyHolder

// 自定义ViewHolder
open class ViewHolder : EpoxyHolder() {
  lateinit var view: View

  override fun bindView(itemView: View) {
    view = itemView
  }
}
