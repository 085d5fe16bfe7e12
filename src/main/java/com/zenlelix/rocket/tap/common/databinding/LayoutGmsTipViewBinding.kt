/*
 * Inflates layout_gms_tip_view with a null parent and keeps its root plus one child found by id;
 * the private constructor leaves inflate as the only way to build it.
 */
package com.zenlelix.rocket.tap.common.databinding

import android.view.LayoutInflater
import android.view.View
import com.zenlelix.rocket.tap.common.R

/**
 * View binding of layout/layout_gms_tip_view.xml: the view GmsAssistant's tip binds.
 */
class LayoutGmsTipViewBinding private constructor(val root: View) {
    val gameLoginTipsView: View = root.findViewById(R.id.game_login_tips_view)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutGmsTipViewBinding =
            LayoutGmsTipViewBinding(inflater.inflate(R.layout.layout_gms_tip_view, null, false))
    }
}
