/*
 * Shows a game's icon, tag and title with a progress bar that follows booster connection events,
 * and reports completion or errors to a LoadingWindowListener. Booster callbacks call
 * animateProgressTo, whose value animators post into the progress LiveData. While the view is in a
 * window, the observer copies each posted value to the bar and the percentage text. Progress runs
 * on a 0–1000 scale, and the text shows a tenth of it. Progress only animates in the Connecting
 * state, set by prepared or connecting; aiming at MAX_PROGRESS switches to Connected, after which
 * every later target is ignored.
 */
package com.zenlelix.rocket.moudle.boost.view.boostLoadingWindowView

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.StringUtils
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.TagStyles
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.config.ConnectionState
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import kotlinx.android.synthetic.main.boost_layout_boost_window_loading.view.*

class BoostLoadingWindowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
): FrameLayout(context, attrs, defStyle), BoosterLogListener {

    // Progress on a 0–1000 scale; animators write it with postValue, so the observer applies each
    // value on the main thread.
    private var progress =  MutableLiveData(0)
    // Gates animateProgressTo: only Connecting lets progress move, and Connected stops any further
    // animation.
    private var connectState = ConnectionState.IDLE
    // Main animator toward a reported target; cancelled before each new target, when the maximum
    // is reached and on detach.
    private var progressAnimator: ValueAnimator? = null
    // Slow creep started after the main animator reaches a non-final target, so the bar keeps
    // moving while waiting for the next booster event.
    private var smallProgressAnimator: ValueAnimator? = null

    var loadingWindowListener: LoadingWindowListener? = null
        set(value) {
            field = value
            // A non-null listener registers this view with BriroRex for booster events;
            // unregistering happens only in onDetachedFromWindow, not when null is assigned.
            if (value != null) {
                BriroRex.addGameBoosterListener(this)
            }
        }

    private val progressObserver = Observer<Int> {
        boost_window_boost_progress_bar.progress = it
        // Converts the 0–1000 value to a whole percentage, e.g. 375 shows "37".
        val current = it / 10
        boost_window_game_boosting_progress_text.text = StringUtils.getString(R.string.boostWindowLoadingProgressText, "$current")
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.boost_layout_boost_window_loading, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever has no lifecycle owner, so the matching removeObserver in
        // onDetachedFromWindow is required to stop updates.
        progress.observeForever(progressObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters and stops both animators so no booster callbacks or progress posts reach the
        // view after it leaves the window.
        BriroRex.removeGameBoosterListener(this)
        progress.removeObserver(progressObserver)
        progressAnimator?.cancel()
        smallProgressAnimator?.cancel()
    }

    override fun connecting(boostId: Long, connected: Int, total: Int) {
        connectState = ConnectionState.Connecting
        // Connected share as a whole percent times 10, e.g. 3 of 8 gives 37.5, truncated to 37, so
        // the target is 370.
        val rate = (connected.toFloat() / total * 100).toInt() * 10
        animateProgressTo(rate)
    }

    override fun errored(boostId: Long, error: BoosterError, throwable: Throwable?) {
        // Forwarded in any connection state; running animators are not stopped here.
        loadingWindowListener?.onLoadingError(error)
    }

    override fun prepared(boostId: Long) {
        this.connectState = ConnectionState.Connecting
    }

    override fun started(boostId: Long) {
        // started and timeUpdated both aim at the maximum; only the first call animates, because
        // it switches the state to Connected.
        animateProgressTo(MAX_PROGRESS)
    }

    override fun timeUpdated(boostId: Long, time: Long, pingInfo: PingInfo) {
        animateProgressTo(MAX_PROGRESS)
    }

    fun bindGameInfo(appInfo: AppInfo, gameBean: GameBean) {
        boost_window_loading_game_icon.setImage(appInfo.icon)
        // Region takes priority over the app's first title label; with neither, no tag is added.
        val tagName = gameBean.region ?: appInfo.titleLabels?.firstOrNull()

        boost_window_game_tag_title.run {
            clearTags()
            if (tagName != null) {
                addTags(
                        TagStyles.createTagBuilder().run {
                            setLeftMargin(0f)
                            setText(tagName)
                            build()
                        }
                )
            }
            setTitle(appInfo.title ?: "")
            build()
        }
        // Resets the progress and text so a rebound view does not keep the previous game's percentage.
        progress.value = 0
        boost_window_game_boosting_progress_text.text  = StringUtils.getString(R.string.boostWindowLoadingProgressText, "0")
    }

    fun registerEvents() {
        visible()
        playEntryAnimation()
    }

    // Animation

    private fun playEntryAnimation() {
        // Starting state for the entry animation: the info area slightly shrunk and the other
        // parts transparent, all returning to full scale and opacity in 200 ms.
        boost_window_game_info_area.scaleX = 0.95f
        boost_window_game_info_area.scaleY = 0.95f
        boost_window_loading_game_icon.alpha = 0f
        boost_window_game_tag_title.alpha = 0f
        boost_window_boost_progress_bar.alpha = 0f
        boost_window_game_boosting_progress_text.alpha = 0f

        val animationDuration = 200L
        // ViewPropertyAnimator starts by itself, so the five animations run together without a
        // start() call.
        boost_window_game_info_area.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(animationDuration)

        boost_window_loading_game_icon.animate()
                .alpha(1f)
                .setDuration(animationDuration)

        boost_window_game_tag_title.animate()
                .alpha(1f)
                .setDuration(animationDuration)

        boost_window_boost_progress_bar.animate()
                .alpha(1f)
                .setDuration(animationDuration)

        boost_window_game_boosting_progress_text.animate()
                .alpha(1f)
                .setDuration(animationDuration)
    }

    private fun animateProgressTo(to: Int) {
        // Returns unless the state is Connecting, so events before prepared or connecting, and any
        // after the maximum was targeted, are ignored.
        if (connectState != ConnectionState.Connecting || connectState == ConnectionState.Connected) {
            return
        }
        if (to == MAX_PROGRESS) {
            // Set before animating, so a second started or timeUpdated returns at the guard above.
            connectState = ConnectionState.Connected
        }
        val current = progress.value ?: 0
        // Targets at or below the current value are skipped, so the bar never moves backward.
        if (to > current) {
            progressAnimator?.cancel()
            smallProgressAnimator?.cancel()
            progressAnimator = ValueAnimator.ofInt(current, to)
                    .setDuration(if (to == MAX_PROGRESS) 600 else 1000)
            progressAnimator?.interpolator = LinearInterpolator()
            progressAnimator?.addUpdateListener {
                val value = it.animatedValue as Int
                postProgress(value)

                // After a non-final target is reached, the bar creeps 150 further over 5 s, capped
                // at 990 so it never shows 100% early; e.g. 370 creeps to 520, and 900 creeps to
                // 990.
                if (value == to && to != MAX_PROGRESS) {
                    val nextProgress = if (to + 150 < MAX_PROGRESS) to + 150 else SATURATED_PROGRESS
                    smallProgressAnimator = ValueAnimator.ofInt(to, nextProgress).setDuration(5000)
                    smallProgressAnimator?.interpolator = LinearInterpolator()
                    smallProgressAnimator?.addUpdateListener {
                        val progressValue = it.animatedValue as Int
                        postProgress(progressValue)
                    }
                    smallProgressAnimator?.start()
                }
                // At 1000 both animators are stopped and completion is reported to the listener.
                if (value == MAX_PROGRESS) {
                    progressAnimator?.cancel()
                    smallProgressAnimator?.cancel()
                    notifyLoadingComplete()
                }
            }
            progressAnimator?.start()
        }
    }

    private fun postProgress(value: Int) {
        progress.postValue(value)
    }

    private fun notifyLoadingComplete() {
        loadingWindowListener?.onLoadingComplete()
    }

    companion object {
        /**
         * A full bar, shown as 100%; SATURATED_PROGRESS caps the creep one percent below it.
         */
        private const val MAX_PROGRESS = 1000
        private const val SATURATED_PROGRESS = 990
    }

}
