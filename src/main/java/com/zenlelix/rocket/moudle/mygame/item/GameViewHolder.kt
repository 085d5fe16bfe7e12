/*
 * A RecyclerView row for one entry in the my-games list. It shows the cover, title, package-name
 * and channel tags, and the game action button. It also shows either update controls or the boost
 * time, plus operator banners and one announcement tip found through GameStateCache. bind() fills
 * every view from the mutable appInfo field, which the caller sets first. Download and OAuth
 * listeners are held only while the row is attached: onAttached registers them, onDetached removes
 * them, and bind re-registers them when it runs on an already attached row. Those callbacks
 * refresh only the time/update area.
 */
package com.zenlelix.rocket.moudle.mygame.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.taptap.compat.download.DownloadManager
import com.taptap.compat.download.callback.DownloadCallback
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.makeInvisible
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatus
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.TagStyles
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.oauth.OAuthStatusCallback
import com.zenlelix.rocket.commonlibrary.view.TapSimpleDraweeView
import com.zenlelix.rocket.commonlibrary.view.tags.TapCompatTagTitleView
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionHandler
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus
import com.zenlelix.rocket.download.app.AppStatus
import com.zenlelix.rocket.download.app.getAppStatus
import com.zenlelix.rocket.link.TapJumper
import com.zenlelix.rocket.link.getGamePackageNames
import com.zenlelix.rocket.moudle.mygame.MoreActionDialogFragment
import com.zenlelix.rocket.moudle.mygame.adapter.GameBottomTipsAdapter
import com.zenlelix.rocket.moudle.mygame.adapter.GameHorizontalBannerAdapter
import com.zenlelix.rocket.moudle.mygame.helper.AppHelper
import com.zenlelix.rocket.mygame.R
import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus
import java.lang.ref.WeakReference

/**
 * The holder is itself the DownloadCallback and OAuthStatusCallback, so the same instance must be
 * passed when adding and when removing it from DownloadManager and GameButtonOauthHelper.
 */
class GameViewHolder(itemView: View) : CommonViewHolder(itemView), DownloadCallback, OAuthStatusCallback {

    private val coverView: TapSimpleDraweeView = itemView.findViewById(R.id.mygame_iv_game_cover)
    private val nameView: TextView = itemView.findViewById(R.id.mygame_tv_game_name)
    private val tagsView: TapCompatTagTitleView = itemView.findViewById(R.id.mygame_normal_game_tags)

    private val actionButton: GameActionButton = itemView.findViewById(R.id.mygame_btn_game_action_new)
    private val timeIcon: ImageView = itemView.findViewById(R.id.mygame_iv_game_time)
    private val timeText: TextView = itemView.findViewById(R.id.mygame_tv_game_time)

    private val updateIcon: ImageView = itemView.findViewById(R.id.mygame_iv_game_download_update)
    private val updateText: TextView = itemView.findViewById(R.id.mygame_tv_game_download_update)
    private val selectAreaView: AppCompatImageView = itemView.findViewById(R.id.mygame_iv_select_area)

    private val bannerView: View = itemView.findViewById(R.id.mygame_horizontal_banner_view)
    private val bannerList: RecyclerView = itemView.findViewById(R.id.mygame_horizontal_banner_list)
    private val tipsList: RecyclerView = itemView.findViewById(R.id.mygame_item_bottom_tips_list)
    private val tipsAdapter: GameBottomTipsAdapter = GameBottomTipsAdapter()
    private val bannerAdapter: GameHorizontalBannerAdapter = GameHorizontalBannerAdapter()

    /**
     * Each read repeats the cache lookup in findGame, so the value follows the current
     * GameStateCache contents rather than the state at bind time.
     */
    private val hasGame: Boolean
        get() = findGame() != null

    /**
     * Read by updateSelectArea and updateTimeAndStatus, so a change shows only after bind() or a
     * status callback runs again.
     */
    var selectMode: Boolean = false
    /**
     * Passed to the action button's GameExtra and appended to the dialog fragment tag in
     * showMoreDialog.
     */
    var itemPosition: Int = 0
    /**
     * Every lookup in this class keys on this value (identifier, appId, download link), so it must
     * be assigned before bind().
     */
    var appInfo: AppInfo = AppInfo()
    private val actionHandler = GameActionHandler()
    private var dialogRef = WeakReference<BottomSheetDialogFragment?>(null)
    /**
     * The link this holder is currently registered under. It is kept apart from appInfo so the old
     * link's callback can be removed after appInfo has been replaced.
     */
    private var registeredLink: String? = null

    private fun bindActionButton() {
        actionButton.update(appInfo, GameExtra(itemPosition, FromPage.MyGame))
    }

    private fun updateSelectArea() {
        if (selectMode) {
            selectAreaView.visible()
        } else {
            selectAreaView.gone()
        }
    }

    /**
     * Runs on every bind and replaces the previous listeners. The lambdas read appInfo when
     * clicked, so they follow the latest binding.
     */
    private fun setClickListeners() {
        coverView.setOnClickListener {
            if (!ClickThrottle.isFastClick()) {
                TapJumper.openTapGroup(itemView.context, appInfo.appId)
            }
        }
        selectAreaView.setOnClickListener {
            if (!ClickThrottle.isFastClick()) {
                showMoreDialog(selectAreaView, itemView)
            }
        }
        updateIcon.setOnClickListener {
            if (!ClickThrottle.isFastClick()) {
                // Maps the download state to the action the handler should run. For example,
                // Update becomes Download and PauseUpdate becomes Pause; any state not listed
                // becomes Pending.
                val downloadStatus = appInfo.getAppStatus(itemView.context)
                val actionStatus = when (downloadStatus) {
                    AppStatus.Update -> GameActionStatus.Download()
                    AppStatus.PauseUpdate -> GameActionStatus.Pause()
                    AppStatus.ExistedUpdate -> GameActionStatus.Existed()
                    else -> GameActionStatus.Pending()
                }
                actionHandler.onClick(updateIcon, appInfo, findGame(), actionStatus, null)
            }
        }
        updateText.setOnClickListener {
            // Forwards to the icon so both views share one throttle and one status mapping.
            updateIcon.performClick()
        }
    }

    private fun bindCover() {
        val icon = appInfo.icon
        // With no icon on appInfo, the icon of the app matching its identifier is used instead.
        if (icon == null) {
            coverView.setImage(
                    SystemUtils.getAppIcon(appInfo.identifier))
        } else {
            coverView.setImage(icon)
        }
    }

    private fun updateTimeAndStatus() {
        val downloadStatus = appInfo.getAppStatus(itemView.context)
        // The update controls and the boost time never show together: when an update is possible,
        // the time views are hidden.
        if (AppHelper.canUpdate(appInfo, downloadStatus)) {
            updateIcon.visible()
            updateText.visible()
            // 互斥
            timeIcon.makeInvisible()
            timeText.makeInvisible()
        } else {
            updateIcon.makeInvisible()
            updateText.makeInvisible()
            // Boost time appears only in select mode and only for entries that have a cached game.
            if (selectMode && hasGame) {
                timeIcon.visible()
                timeText.visible()
                val time = findGame()?.time ?: 0L
                // The time is treated as seconds. 7300 is over 3600 and shows "2" hours by integer
                // division. Exactly 3600 takes the minute branch and shows 60. Anything under 60
                // gives 0 minutes and the no-boost text.
                if (time > 60 * 60) {
                    val hourUnit = StringResHelper.getFormattedString(R.string.myGamesListHourUnit, (time / 3600).toString())
                    timeText.text = hourUnit
                } else {
                    val minutes = time / 60
                    val minuteUnit = if (minutes == 0L)
                        StringResHelper.getFormattedString(R.string.mygame_no_boost_time)
                    else
                        StringResHelper.getFormattedString(R.string.myGamesListMinuteUnit, minutes.toString())
                    timeText.text = minuteUnit
                }
            } else {
                timeIcon.makeInvisible()
                timeText.makeInvisible()
            }
        }
    }

    private fun bindInfo() {
        nameView.text = appInfo.title
        // Clearing first keeps a recycled row from collecting the previous entry's tags.
        tagsView.clearTags()
        getGamePackageNames(appInfo)?.forEach { packageName ->
            val item = TagStyles.createTagBuilder().apply {
                setText(packageName)
                setBorderWidth(0f)
                setCornerRadius(tagSpacing)
            }.build()
            tagsView.addTags(item)
        }

        // A channel tag is added only when the package info is a channel and has a non-null label.
        appInfo.packageInfo?.takeIf { it.isChannel }?.let { packageInfo ->
            packageInfo.packageLabel?.let { tag ->
                val item = TagStyles.createChannelTagBuilder().apply {
                    setText(tag)
                    setBorderWidth(0f)
                    setCornerRadius(tagSpacing)
                }.build()
                tagsView.addTags(item)
            }
        }

        tagsView.setTitle("0")
        // The tags are added before build() so they are part of what gets built and refreshed.
        tagsView.build()
        tagsView.refresh()
        tagsView.setTextColor(0)
    }

    private fun reportShow() {
        // Nothing is reported for entries with no cached game; the event identifies the game by
        // its taptapID.
        findGame()?.let {
            EventBuilder().apply {
                setPath(PagePaths.myGamesPath)
                setAction("GameView")
                setType("Game")
                setIdentify(it.taptapID.toString())
            }.trackImpl()
        }
    }

    private fun findGame(): GameBean? {
        // Null when the cache has no state for the identifier or the state has no parent game.
        return GameStateCache.getGameState(appInfo.identifier)?.parentGame
    }

    private fun bindTipsList() {
        // Hiding first means each early return below leaves a recycled row's tips hidden.
        tipsList.gone()
        val game = findGame() ?: return
        val operator = GameStateCache.getOperator(game.gameId.toString())
        if (operator?.announcement.isNullOrEmpty()) return
        tipsList.visible()
        // only the first tip is shown
        val tips = operator?.announcement?.subList(0, 1) ?: emptyList()
        tipsAdapter.items = tips
        tipsAdapter.source = appInfo.appId
        // The adapter is attached on the first bind; later binds keep it and only notify it of the
        // new items.
        if (tipsList.adapter == null) {
            tipsList.adapter = tipsAdapter
        } else {
            tipsAdapter.notifyDataSetChanged()
        }
    }

    private fun bindBannerList() {
        // Hidden first for the same reason as the tips list, so the early returns leave no stale
        // banners.
        bannerView.gone()
        val game = findGame() ?: return
        val operator = GameStateCache.getOperator(game.gameId.toString())
        if (operator?.operatorItems.isNullOrEmpty()) return
        bannerView.visible()
        val banners = operator?.operatorItems ?: emptyList()
        bannerAdapter.items = banners
        bannerAdapter.source = appInfo.appId
        if (bannerList.adapter == null) {
            bannerList.adapter = bannerAdapter
        } else {
            bannerAdapter.notifyDataSetChanged()
        }
    }

    private fun registerListeners() {
        // Removes the previous registration before adding the new one. This matters because both
        // bind and onAttached can call this method, and appInfo may now carry a different link.
        registeredLink?.let { DownloadManager.getInstance().removeCallback(it, this) }
        registeredLink = appInfo.getDownloadLink()
        registeredLink?.let { link ->
            DownloadManager.getInstance().addCallback(link, this)
        }
        // Only entries with an identifier take part in OAuth tracking. applyDownload runs before
        // the time/status refresh so the refresh sees its result.
        appInfo.identifier?.let { identifier ->
            GameButtonOauthHelper.instance.applyDownload(appInfo)
            updateTimeAndStatus()
            GameButtonOauthHelper.instance.addChange(identifier, this)
        }
    }

    private fun unregisterListeners() {
        registeredLink?.let { link ->
            DownloadManager.getInstance().removeCallback(link, this)
        }
        // Clearing the link stops a later registerListeners from removing a callback that is no
        // longer held.
        registeredLink = null
        if (appInfo.identifier != null) {
            GameButtonOauthHelper.instance.removeChange(this)
        }
    }

    fun bind() {
        bindCover()
        bindInfo()
        bindActionButton()
        updateTimeAndStatus()
        updateSelectArea()
        setClickListeners()
        // extra
        bindBannerList()
        bindTipsList()
        // A detached row registers later through onAttached. An attached row being rebound must
        // move its callbacks to the new appInfo now.
        if (itemView.isAttachedToWindow) {
            registerListeners()
        }
    }

    override fun onAttached() {
        reportShow()
        registerListeners()
    }

    override fun onDetached() {
        unregisterListeners()
    }

    private fun showMoreDialog(view: View, itemView: View) {
        // The dialog receives the game id only when a cached game exists, and null otherwise.
        val moreDialog: BottomSheetDialogFragment? = MoreActionDialogFragment.newInstance(appInfo, findGame()?.let { it.gameId.toString() })
        dialogRef = WeakReference(moreDialog)
        // The dialog is not shown when the view's context is not a FragmentActivity.
        val activity = view.context as? FragmentActivity ?: return
        activity.supportFragmentManager?.let { factory: FragmentManager ->
            dialogRef.get()?.show(factory, "moreActionDialogFragment$itemPosition")
        }
    }

    override fun onStatusChanged(id: String, status: DownloadStatus, msg: DownloadErrorMessage?) {
        // Any download update triggers the refresh, since this holder is registered for its own
        // link only. post moves the refresh onto the view's UI thread.
        itemView.post { updateTimeAndStatus() }
    }

    override fun onStatusChanged(packageName: String, identifier: String, oauthStatus: GameOAuthStatus) {
        // The OAuth helper can report other apps, so only changes for this row's identifier cause
        // a refresh.
        if (identifier == appInfo.identifier) {
            itemView.post { updateTimeAndStatus() }
        }
    }

    companion object {
        /**
         * 4dp in pixels, used as the corner radius of every tag.
         */
        private val tagSpacing = SizeUtils.dp2px(4f).toFloat()
    }

    override fun onProgress(id: String, downloadedSize: Long, totalSize: Long, speed: Long) {
    }

    fun setOnAppInfoListener(callback: (AppInfo) -> Unit) {
    }
}
