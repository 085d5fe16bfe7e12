/*
 * Binds one game row of the TapBox list from appInfo and keeps it current while the row is
 * attached. bindData runs the bind steps in a fixed order, and each step reads game state, banners
 * and tips from GameStateCache at that moment. While attached, the holder is registered as a
 * download callback for the app's download link and as an OAuth status listener for its package.
 * Either event re-runs updateStatusViews on the UI thread. registeredAppInfo records which AppInfo
 * those registrations belong to, so a rebind or a detach removes the matching ones.
 */
package com.zenlelix.rocket.component.tapbox.ui.list.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.download2.DownloadErrorMessage
import app.download2.DownloadStatus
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
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.net.list.CommonViewHolder
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.oauth.OAuthStatusCallback
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.TapSimpleDraweeView
import com.zenlelix.rocket.commonlibrary.view.tags.TapCompatTagTitleView
import com.zenlelix.rocket.commonlibrary.widget.button.FromPage
import com.zenlelix.rocket.commonlibrary.widget.button.GameExtra
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionHandler
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.ui.list.adapter.GameBottomTipsAdapter
import com.zenlelix.rocket.component.tapbox.ui.list.adapter.GameHorizontalBannerAdapter
import com.zenlelix.rocket.component.tapbox.ui.list.menu.TapBoxMoreActionDialogFragment
import com.zenlelix.rocket.component.tapbox.ui.list.status.UpdateChecker
import com.zenlelix.rocket.download.app.getAppStatus
import com.zenlelix.rocket.download.app.AppStatus
import com.zenlelix.rocket.link.TapJumper
import com.zenlelix.rocket.link.getGamePackageNames
import java.lang.ref.WeakReference

internal class TapBoxViewHolder(itemView: View):
    CommonViewHolder(itemView),
    DownloadCallback,
    OAuthStatusCallback {

    /**
     * Row index passed into GameExtra and used in the dialog fragment tag. Like appInfo, it is
     * read by the bind steps, so both must be assigned before bindData.
     */
    var itemPosition = 0
    var appInfo: AppInfo = AppInfo()

    private val actionHelper = GameActionHandler()

    private val coverView: TapSimpleDraweeView = itemView.findViewById(R.id.mygame_iv_game_cover)
    private val nameView: TextView = itemView.findViewById(R.id.mygame_tv_game_name)
    private val tagsView: TapCompatTagTitleView = itemView.findViewById(R.id.mygame_normal_game_tags)
    private val actionButton: GameActionButton = itemView.findViewById(R.id.mygame_btn_game_action_new)
    private val timeIcon: ImageView = itemView.findViewById(R.id.mygame_iv_game_time)
    private val timeView: TextView = itemView.findViewById(R.id.mygame_tv_game_time)
    private val updateIcon: ImageView = itemView.findViewById(R.id.mygame_iv_game_download_update)
    private val updateView: TextView = itemView.findViewById(R.id.mygame_tv_game_download_update)
    private val moreButton: AppCompatImageView = itemView.findViewById(R.id.mygame_iv_select_area)
    private val bannerContainer: View = itemView.findViewById(R.id.mygame_horizontal_banner_view)
    private val bannerList: RecyclerView = itemView.findViewById(R.id.mygame_horizontal_banner_list)
    private val tipsList: RecyclerView = itemView.findViewById(R.id.mygame_item_bottom_tips_list)

    private val bottomTipsAdapter = GameBottomTipsAdapter()
    private val bannerAdapter = GameHorizontalBannerAdapter()

    /**
     * Held only weakly, so this reference does not by itself keep a dismissed dialog reachable.
     */
    private var moreActionDialog = WeakReference<BottomSheetDialogFragment>(null)

    /**
     * AppInfo whose download link and package were last registered. It is null when nothing is
     * registered, and unregisterListeners then falls back to appInfo.
     */
    private var registeredAppInfo: AppInfo? = null

    private fun hasGameInfo(): Boolean {
        return getGameInfo() != null
    }

    /**
     * Looked up from GameStateCache on every call rather than cached, so each step sees the
     * current state. Returns null when the cache has no state for this identifier.
     */
    private fun getGameInfo(): GameBean? {
        val state = GameStateCache.getGameState(appInfo.identifier)
        return state?.parentGame
    }

    /**
     * && binds tighter than ||. Access is granted when logged in, or when logging in while
     * enableGuest is the string "true". A null user data interface gives false on both sides.
     */
    private fun hasTapBoxAccess(): Boolean {
        return UserRouter.getUserDataInterface()?.isLoggedIn() == true ||
            UserRouter.getUserDataInterface()?.isLoggingIn() == true &&
            BriroRexState.boostEvent.value?.enableGuest == "true"
    }

    private fun bindActionButton() {
        actionButton.update(appInfo, GameExtra(itemPosition, FromPage.TapBoxList))
    }

    /**
     * When appInfo carries no icon, the installed app's icon is looked up by identifier instead.
     */
    private fun bindCover() {
        val icon = appInfo.icon
        if (icon == null) {
            coverView.setImage(SystemUtils.getAppIcon(appInfo.identifier))
        } else {
            coverView.setImage(icon)
        }
    }

    private fun bindNameAndTags() {
        nameView.text = appInfo.title

        // Cleared first so tags from the row's previous binding do not remain on a reused holder.
        tagsView.clearTags()

        // packages
        getGamePackageNames(appInfo)?.forEach { pkg ->
            tagsView.addTags(
                TagStyles.createTagBuilder()
                    .setText(pkg)
                    .setIconMargin(0f)
                    .setRightMargin(tagSpacing)
                    .build()
            )
        }

        // channel label
        if (appInfo.packageInfo?.isChannel == true) {
            // Added only when packageInfo marks a channel and supplies a non-null label; it comes
            // after the package tags.
            appInfo.packageInfo?.packageLabel?.also { channelText ->
                tagsView.addTags(
                    TagStyles.getDefaultTagBuilder()
                        .setText(channelText)
                        .setIconMargin(0f)
                        .setRightMargin(tagSpacing)
                        .build()
                )
            }
        }

        tagsView.setTitle("0")
        tagsView.build()
        tagsView.refresh()

        tagsView.setTextColor(Color.TRANSPARENT)
    }

    /**
     * The update indicator and play time share one area. When UpdateChecker reports an update, the
     * time views are made invisible; otherwise the update views are.
     */
    private fun updateStatusViews() {
        val appStatus = appInfo.getAppStatus(itemView.context, true)

        // Update area
        if (UpdateChecker.needsUpdate(appInfo, appStatus)) {
            updateIcon.visible()
            updateView.visible()
            timeIcon.makeInvisible()
            timeView.makeInvisible()
        } else {
            updateIcon.makeInvisible()
            updateView.makeInvisible()

            if (hasTapBoxAccess() && hasGameInfo()) {
                timeIcon.visible()
                timeView.visible()
                val time = getGameInfo()?.time ?: 0L
                // Time is divided as seconds using integer division. For example, 7200 shows 2
                // hours, while exactly 3600 falls to the minute branch and shows 60. Anything
                // under 60 gives 0 minutes, which shows the no-boost-time text instead.
                if (time > 3600) {
                    val timeInHour = time / 3600
                    timeView.text = StringResHelper.getFormattedString(R.string.myGamesListHourUnit, timeInHour.toString())
                } else {
                    val timeInMinutes = time / 60
                    timeView.text = if (timeInMinutes == 0L) {
                        StringResHelper.getFormattedString(R.string.mygame_no_boost_time)
                    } else {
                        StringResHelper.getFormattedString(R.string.myGamesListMinuteUnit, timeInMinutes.toString())
                    }
                }
            } else {
                timeIcon.makeInvisible()
                timeView.makeInvisible()
            }
        }
    }

    private fun bindBottomTips() {
        // Hidden up front so a reused row shows no stale tips when the game or its announcements
        // are missing.
        tipsList.gone()
        val gameId = getGameInfo()?.gameId?.toString() ?: return
        val operator = GameStateCache.getOperator(gameId)
        if (!operator?.announcement.isNullOrEmpty()) {
            tipsList.visible()
            // Only the first announcement is shown. The isNullOrEmpty check above guarantees that
            // subList(0, 1) is in range.
            val tips = operator?.announcement?.subList(0, 1) ?: run { emptyList() }
            bottomTipsAdapter.items = tips
            bottomTipsAdapter.pageName = appInfo.appId
            // The adapter is attached on the first bind only; later binds reuse it and notify it
            // of the new items.
            if (tipsList.adapter == null) {
                tipsList.adapter = bottomTipsAdapter
            } else {
                bottomTipsAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun bindBanners() {
        // Follows the same pattern as bindBottomTips, except that every operator item is passed to
        // the banner adapter rather than only the first.
        bannerContainer.gone()
        val gameId = getGameInfo()?.gameId?.toString() ?: return
        val operator = GameStateCache.getOperator(gameId)
        if (!operator?.operatorItems.isNullOrEmpty()) {
            bannerContainer.visible()
            bannerAdapter.items = operator?.operatorItems ?: emptyList()
            bannerAdapter.pageName = appInfo.appId
            if (bannerList.adapter == null) {
                bannerList.adapter = bannerAdapter
            } else {
                bannerAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shown only with TapBox access and a non-empty action list, built from the current appInfo
     * and game id.
     */
    private fun updateMoreButton() {
        if (!hasTapBoxAccess()) {
            moreButton.gone()
        } else {
            val actions = TapBoxMoreActionDialogFragment.buildActions(
                moreButton.context, appInfo, getGameInfo()?.gameId?.toString()
            )
            if (actions.isNotEmpty()) {
                moreButton.visible()
            } else {
                moreButton.gone()
            }
        }
    }

    /**
     * The listeners read appInfo when clicked, not when set. Each bind replaces the previous
     * listeners, and clicks act on the latest binding.
     */
    private fun bindClickListeners() {
        coverView.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            TapJumper.openTapGroup(itemView.context, appInfo.appId)
        }

        moreButton.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            showMoreDialog(moreButton, itemView)
        }

        updateIcon.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            val status = appInfo.getAppStatus(itemView.context, true)
            // Maps the update-related AppStatus onto the status the action handler expects. Any
            // other status becomes Pending.
            val gameStatus = when (status) {
                AppStatus.Update -> GameActionStatus.Download()
                AppStatus.ExistedUpdate -> GameActionStatus.Existed()
                AppStatus.PauseUpdate -> GameActionStatus.Pause()
                else -> GameActionStatus.Pending()
            }
            actionHelper.onClick(
                updateIcon,
                appInfo,
                getGameInfo(),
                gameStatus,
                null
            )
        }

        updateView.setOnClickListener {
            // Forwarded to updateIcon, so the same throttle and status mapping apply.
            updateIcon.performClick()
        }
    }

    fun bindData() {
        bindCover()
        bindNameAndTags()
        bindActionButton()
        updateStatusViews()
        updateMoreButton()
        bindClickListeners()
        bindBanners()
        bindBottomTips()

        // Rebinding an attached row moves the registrations from the previously registered AppInfo
        // to the current one. Rows that are not attached register later, in onAttached.
        if (itemView.isAttachedToWindow) {
            unregisterListeners()
            registerListeners()
        }
    }

    /**
     * Tracks a view event and registers listeners every time the row is attached.
     */
    override fun onAttached() {
        trackView()
        registerListeners()
    }

    override fun onDetached() {
        unregisterListeners()
    }

    /**
     * applyDownload is called before updateStatusViews; the OAuth listener is added only when the
     * app has an identifier.
     */
    private fun registerListeners() {
        registeredAppInfo = appInfo
        appInfo.getDownloadLink()?.also {
            DownloadManager.getInstance().addCallback(it, this)
        }
        appInfo.identifier?.also { packageName ->
            GameButtonOauthHelper.instance.applyDownload(appInfo)
            updateStatusViews()
            GameButtonOauthHelper.instance.addChange(packageName, this)
        }
    }

    private fun unregisterListeners() {
        // Uses the registered AppInfo rather than the current one, because bindData may already
        // have replaced appInfo.
        val info = registeredAppInfo ?: appInfo
        info.getDownloadLink()?.also {
            DownloadManager.getInstance().removeCallback(it, this)
        }
        info.identifier?.also {
            GameButtonOauthHelper.instance.removeChange(this)
        }
        registeredAppInfo = null
    }

    private fun trackView() {
        // Tracked only when game state exists, and identified by its taptapID.
        getGameInfo()?.also { info ->
            val gameId = info.taptapID.toString()
            EventBuilder().apply {
                setPath(PagePaths.sandboxPath)
                setAction("GameView")
                setType("Game")
                setIdentify(gameId)
            }.trackImpl()
        }
    }

    private fun showMoreDialog(moreView: View, itemView: View) {
        moreActionDialog =
            WeakReference(
                TapBoxMoreActionDialogFragment.newInstance(
                    appInfo, getGameInfo()?.gameId.toString()
                )
            )
        // Nothing is shown when the button's context is not a FragmentActivity. The tag includes
        // itemPosition, so each row gets its own tag.
        val activity = moreView.context as? FragmentActivity
        activity?.supportFragmentManager?.apply {
            moreActionDialog.get()?.show(this, "moreActionDialogFragment$itemPosition")
        }
    }

    /**
     * Progress updates are ignored; only status changes refresh the row.
     */
    override fun onProgress(id: String, cur: Long, total: Long, progress: Long) {
    }

    override fun onStatusChanged(id: String, status: DownloadStatus, error: DownloadErrorMessage?) {
        // View.post queues the refresh on the UI thread, whatever thread the download manager
        // calls from.
        itemView.post { updateStatusViews() }
    }

    override fun onStatusChanged(id: String, pkg: String, status: GameOAuthStatus) {
        // OAuth changes for other packages are ignored.
        if (pkg == appInfo.identifier) {
            itemView.post { updateStatusViews() }
        }
    }


    companion object {
        /**
         * 4 dp converted to pixels once when the class loads, and shared by all rows as the right
         * margin after each tag.
         */
        private val tagSpacing: Float = SizeUtils.dp2px(4f).toFloat()
    }
}
