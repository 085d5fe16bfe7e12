/*
 * Renders a game action button whose look follows the GameActionStatus passed to onEvent. The init
 * block inflates the layout, picks dark or light colours from theme, sets up the progress bar and
 * hides the view. Each onEvent call then switches between three areas of the layout (the labelled
 * action container, the progress container and the installing text) and sets their text. Each call
 * also replaces the click listener, so a click reports the latest status to the presenter.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.core

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.dp2px
import com.zenlelix.rocket.base.util.getResColor
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.widget.button.BaseActionCoreView
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus
import com.zenlelix.rocket.link.formatSpeed
import com.zenlelix.rocket.tap.common.R
import com.zenlelix.rocket.tap.common.databinding.GameActionCoreViewBinding

/**
 * A theme of 1 selects the dark colours; any other value gives the light ones.
 */
class GameActionCoreView(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val theme: Int
) : BaseActionCoreView(context, set, defStyleAttr) {

    /**
     * Secondary constructor that takes theme without a style attribute and passes 0 for
     * defStyleAttr.
     */
    constructor(
        context: Context,
        set: AttributeSet?,
        theme: Int,
    ) : this(context, set, 0, theme)

    /**
     * Set once in init; every onEvent call works on the views it holds.
     */
    private val binding: GameActionCoreViewBinding

    init {
        // The layout is inflated without a parent, so its root is attached here with explicit
        // wrap-content params.
        binding = GameActionCoreViewBinding.inflate(LayoutInflater.from(context))
        addView(
            binding.root, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )

        // Colours are set only once, at construction, from the theme value.
        if (isDarkTheme()) {
            binding.gameActionContainer.setBackgroundResource(R.drawable.bg_btn_game_action_dark)
            binding.tvGameAction.setTextColor(context.getResColor(R.color.GB_Primary_TapBlue))
        } else {
            binding.gameActionContainer.setBackgroundResource(R.drawable.bg_btn_game_action)
            binding.tvGameAction.setTextColor(context.getResColor(R.color.GB_Extension_ButtonLabel_White))
        }

        binding.gameProgress.configure(
            context.dp2px(3),
            context.getResColor(R.color.GB_Extension_Divider_Gray),
            context.getResColor(R.color.GB_Primary_TapBlue),
            context.dp2px(2)
        )

        // Hidden until the first onEvent picks a visible state.
        invisible()
    }

    override fun onEvent(status: GameActionStatus) {
        // Resets what only some states change (Run's gravity and InstallIng's text), so a previous
        // state does not leak into this one.
        binding.gameActionContainer.gravity = Gravity.CENTER
        binding.installIng.gone()

        val isPending = status is GameActionStatus.Pending
        // Pending shows an empty bar with a smaller hint and no secondary line.
        if (isPending) {
            binding.gameActionContainer.gone()
            binding.progressContainer.visible()

            binding.gameProgress.setProgress(0f)
            binding.progressHint.textSize = 12F
            binding.progressHint.text = context.getString(R.string.game_action_pending)
            binding.progressHintSub.gone()
        }

        val isLoading = status is GameActionStatus.Loading
        if (isLoading) {
            val loadingStatus = status as GameActionStatus.Loading
            binding.gameActionContainer.gone()
            binding.progressContainer.visible()

            // The fill fraction is current over total using double division, so 25 of 100 gives
            // 0.25.
            binding.gameProgress.setProgress((loadingStatus.progress.current.toDouble() / loadingStatus.progress.total).toFloat())
            binding.progressHint.textSize = 14F

            // The first element of formatSpeed's result becomes the main hint, and the second
            // becomes the secondary line.
            val speedArrays = formatSpeed(loadingStatus.progress.speed)
            binding.progressHint.text = speedArrays[0]

            binding.progressHintSub.text = speedArrays[1]
            binding.progressHintSub.visible()
        }

        val isDownload = status is GameActionStatus.Download || status is GameActionStatus.Pause
        // Pause renders exactly like Download, with the same download label.
        if (isDownload) {
            binding.gameActionContainer.visible()
            binding.ivGameAction.gone()
            binding.tvGameAction.visible()
            binding.tvGameAction.text = context.getString(R.string.myGamesListButtonTextBoostingDownload)
            binding.progressContainer.gone()
        }

        val isExisted = status is GameActionStatus.Existed
        if (isExisted) {
            binding.gameActionContainer.visible()
            binding.ivGameAction.gone()
            binding.tvGameAction.visible()
            binding.tvGameAction.text = context.getString(R.string.alertGameDownloadButtonTextInstall)
            binding.progressContainer.gone()
        }

        val isInstalling = status is GameActionStatus.InstallIng
        if (isInstalling) {
            // Both other areas are hidden, so only the installing text remains.
            binding.gameActionContainer.gone()
            binding.progressContainer.gone()
            binding.installIng.visible()
            binding.installIng.text = context.getString(R.string.game_action_install_ing)
        }

        val isRun = status is GameActionStatus.Run
        if (isRun) {
            binding.gameActionContainer.visible()
            // The icon is hidden first and shown again only when a game bean is set. In that case
            // the container gravity also changes from the centre set at the top.
            binding.ivGameAction.gone()
            binding.tvGameAction.visible()
            binding.progressContainer.gone()
            binding.tvGameAction.text = context.getString(R.string.myGamesListButtonTextBoostingAndStart)
            val runStatus = status as GameActionStatus.Run
            if (runStatus.extra.hasGameBean()) {
                binding.ivGameAction.visible()
                binding.gameActionContainer.gravity = Gravity.CENTER_VERTICAL
            }
        }

        val isView = status is GameActionStatus.View
        if (isView) {
            binding.gameActionContainer.visible()
            binding.ivGameAction.gone()
            binding.tvGameAction.visible()
            binding.progressContainer.gone()
            binding.tvGameAction.text = context.getString(R.string.myGamesListButtonTextBoostingBrowse)
        }

        val isUpdate = status is GameActionStatus.Update
        if (isUpdate) {
            binding.gameActionContainer.visible()
            binding.ivGameAction.gone()
            binding.tvGameAction.visible()
            binding.progressContainer.gone()
            binding.tvGameAction.text = context.getString(R.string.tap_booster_update)
        }

        // Hide and any other status leave the button invisible
        if (isLoading
            || isDownload
            || isExisted
            || isInstalling
            || isPending
            || isRun
            || isUpdate
            || isView
        ) {
            visible()
        } else {
            invisible()
        }

        // click listener
        setOnClickListener {

            // Rapid repeat clicks are dropped before they reach the presenter.
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            // The listener captures this call's status, so a click reports the state last
            // rendered; if there is no presenter, nothing happens.
            presenter?.onStatusChanged(this@GameActionCoreView, status)
        }
    }

    private fun isDarkTheme() = theme == 1
}
