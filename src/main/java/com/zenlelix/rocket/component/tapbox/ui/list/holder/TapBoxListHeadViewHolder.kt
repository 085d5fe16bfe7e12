/*
 * Header row of the TapBox list with two entries: one opens the guide and the other opens the
 * feedback page. The listeners exist only after bindClicks runs. Each listener first asks
 * ClickThrottle and drops the tap when it reports a fast click.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.holder

import android.view.View
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.TapBoxHelper

class TapBoxListHeadViewHolder(itemView: View) : CommonViewHolder(itemView) {

    fun bindClicks() {
        itemView.findViewById<View>(R.id.tapbox_guideline).setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            TapBoxHelper.openGuide(itemView.context)
        }

        itemView.findViewById<View>(R.id.tapbox_faq).setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            UserRouter.openFeedbackPage(itemView.context)
        }
    }

}
