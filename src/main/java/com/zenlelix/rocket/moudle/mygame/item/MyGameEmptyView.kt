/*
 * An extra view for the my-games list that shows the empty state or hides itself, depending on the
 * list state. For the empty state, it picks the message and whether the open-app button shows from
 * the device and channel checks in SystemUtils. It also shows a played-games link only for
 * logged-in, non-lite users. An error keeps the view visible only when an error message can be
 * derived.
 */
package com.zenlelix.rocket.moudle.mygame.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.getErrorMessage
import com.zenlelix.rocket.commonlibrary.activityinfo.setUnderlineText
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.net.list.extra.ExtraState
import com.zenlelix.rocket.commonlibrary.net.list.extra.ICommonExtraView
import com.zenlelix.rocket.link.TapJumper
import com.zenlelix.rocket.moudle.mygame.helper.AppHelper
import com.zenlelix.rocket.mygame.R

class MyGameEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ICommonExtraView(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.mygame_layout_common_extra_empty_view, this)
        val mPlayView = findViewById<TextView>(R.id.common_foot_show_played)
        // The played link's listener is set once here; showState then only switches its
        // visibility.
        mPlayView?.setOnClickListener(PlayedClickListener())
    }

    override fun showState(state: ExtraState, e: Throwable?, retry: () -> Unit) {
        when (state) {
            ExtraState.EMPTY -> {
                visible()
                // The listener is set again on every EMPTY state and replaces the previous one.
                findViewById<TextView>(R.id.myGame_btn_empty_gotaptap)?.setOnClickListener {
                    if (!ClickThrottle.isFastClick()) {
                        TapJumper.openTapTap(context)
                    }
                }
                // On Google Play or domestic-brand devices, the alternative text shows and the
                // button is made invisible rather than gone.
                if (SystemUtils.isGooglePlay() || SystemUtils.isDomesticBrandDevice()) {
                    findViewById<TextView>(R.id.myGame_no_game_tips)?.text = StringResHelper.getFormattedString(R.string.myGamesNoGameContent_google_channel)
                    findViewById<TextView>(R.id.myGame_btn_empty_gotaptap)?.invisible()
                } else {
                    findViewById<TextView>(R.id.myGame_no_game_tips)?.text = StringResHelper.getFormattedString(R.string.myGamesNoGameContent)
                    findViewById<TextView>(R.id.myGame_btn_empty_gotaptap)?.visible()
                }
                if (AppHelper.isLoggedInAndNotLite()) {
                    findViewById<TextView>(R.id.common_foot_show_played)?.run { visibility = VISIBLE }
                    findViewById<TextView>(R.id.common_foot_show_played)?.setUnderlineText()
                } else {
                    findViewById<TextView>(R.id.common_foot_show_played)?.run { visibility = GONE }
                }
            }
            ExtraState.ERROR -> {
                // The view stays visible only when getErrorMessage returns text for the throwable;
                // otherwise it is removed from layout.
                if (getErrorMessage(e) != null) {
                    visible()
                } else {
                    gone()
                }
            }
            else -> gone()
        }
    }
    /**
     * Throttled like the other clicks; it passes true to BriroRexState.applyDoubleChannel.
     */
    private class PlayedClickListener : OnClickListener {
        override fun onClick(v: View?) {
            if (!ClickThrottle.isFastClick()) {
                BriroRexState.applyDoubleChannel(true)
            }
        }
    }
}
