/*
 * Inflates game_action_core_view with a null parent and looks up each child view by id once, when
 * the binding is built, so every property holds the same view for the binding's life. With no
 * parent, the root's own layout attributes are not turned into LayoutParams, so whatever adds root
 * supplies them. The constructor is private, so inflate is the only way to build a binding.
 */
package com.zenlelix.rocket.tap.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.progress.GamePhoneProgress
import com.zenlelix.rocket.tap.common.R

/**
 * View binding of layout/game_action_core_view.xml: the views GameActionCoreView binds.
 */
class GameActionCoreViewBinding private constructor(val root: View) {
    /**
     * Each lookup is checked against its non-null type at construction, so an id missing from the
     * layout throws here.
     */
    val gameActionContainer: LinearLayout = root.findViewById(R.id.game_action_container)
    val ivGameAction: ImageView = root.findViewById(R.id.iv_game_action)
    val tvGameAction: TextView = root.findViewById(R.id.tv_game_action)
    val progressContainer: LinearLayout = root.findViewById(R.id.progress_container)
    val gameProgress: GamePhoneProgress = root.findViewById(R.id.game_progress)
    val progressHint: TextView = root.findViewById(R.id.progress_hint)
    val progressHintSub: TextView = root.findViewById(R.id.progress_hint_sub)
    val installIng: TextView = root.findViewById(R.id.install_ing)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GameActionCoreViewBinding =
            GameActionCoreViewBinding(inflater.inflate(R.layout.game_action_core_view, null, false))
    }
}
