/*
 * Shows the user's game page, with a pull-to-refresh list, a login prompt bar, a search icon, a
 * lite-mode toggle and an optional notification header. onCreateView binds the views, and
 * onViewCreated then wires the adapter and listeners before it observes the page model. setupViews
 * must therefore run after the views exist, or its null-safe calls do nothing. MyGamePageModel,
 * which also backs GameAdapter, reaches the fragment only through a weak reference. The login
 * prompt reacts both to login callbacks and to the remote config in BriroRexState.boostEvent, and
 * the listeners registered outside the view lifecycle are removed in onDestroy.
 */
package com.zenlelix.rocket.moudle.mygame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.appbar.AppBarLayout
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCircle
import com.zenlelix.rocket.commonlibrary.activityinfo.load
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.game.GameBoardItem
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.net.list.TapCommonListView
import com.zenlelix.rocket.commonlibrary.router.DiscoveryActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.BottomTipsView
import com.zenlelix.rocket.link.DeepLinkRouter
import com.zenlelix.rocket.moudle.mygame.adapter.GameAdapter
import com.zenlelix.rocket.moudle.mygame.item.MyGameStateView
import com.zenlelix.rocket.moudle.mygame.viewmodle.MyGamePageModel
import com.zenlelix.rocket.mygame.R
import com.zenlelix.rocket.brirorex.BriroRex
import java.lang.ref.WeakReference

class MyGameFragment : CommonBaseFragment(), LoginListener {

    companion object {
        fun createFragment() = MyGameFragment()
    }

    /**
     * Created with the fragment itself, before any view exists. Its fragmentRef is cleared in
     * onDestroy so the model can no longer reach this fragment.
     */
    private var pageModel: MyGamePageModel = MyGamePageModel(WeakReference(this))
    /**
     * Stays null until setupViews runs. While it is null, `adapter?.itemCount == 0` is false, so
     * the list counts as non-empty.
     */
    private var adapter : GameAdapter? = null

    private var notificationHeaderRoot : View? = null
    private var notificationCover : ImageView? = null
    private var notificationContent : TextView? = null
    private var notificationAdvanceIcon: ImageView? = null

    private var listView: TapCommonListView? = null
    private var loginTipsView : BottomTipsView? = null
    private var searchIcon : ImageView? = null
    private var liteModeButton : TextView? = null

    /**
     * The login listener added here is removed in unregisterObservers. The state observer is bound
     * to viewLifecycleOwner, so it stops when the view is destroyed.
     */
    private fun observeRefreshState() {
        UserRouter.getUserDataInterface()?.addLoginListener(this)
        pageModel.state.observe(viewLifecycleOwner, Observer {
            when(it.action) {
                // Action 1 scrolls the list back to the top, action 2 is accepted without any
                // further step, and any other action value is ignored.
                1, 2 -> {
                    if(it.action == 1) {
                        listView?.controller?.recyclerView?.scrollToPosition(0)
                    }
                }
            }
        })
    }

    private fun setupViews() {
        //数据变化
        pageModel.observeData(this)
        //配置变化时更新登录提示
        BriroRexState.boostEvent.observeForever(loginObserver)

        context?.let {
            listView?.setCommonExtraView(MyGameStateView(it))
        }

        //设置下拉刷新处理器
        listView?.setRefreshListener(RefreshListener())
        //设置数据代理
        adapter = GameAdapter(pageModel) {
            //隐藏该游戏包名并移除条目
            AppPreferences.addHideGamePackage(it.identifier)
            // The package is recorded as hidden before the item is removed, so the hide setting is
            // already stored by the time the removal is handled.
            pageModel.removeItem(it, true)
        }
        //设置布局
        listView?.setLayoutManager(LinearLayoutManager(activity))
        //设置适配器
        listView?.setAdapter(adapter)

        //设置底部提示
        loginTipsView?.show(R.string.mygame_login_tips, R.string.mygame_login, onConfirmClicked = {
            activity?.let { impl ->
                UserRouter.checkLoginState(impl, "byUserHeader", true, ignoreGuest = true, listener = null)
            }
            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("OtherClick")
                setType("BottomBarClick")
                setIdentify("login")
            }.trackClick()
        })

        searchIcon?.setOnClickListener {
            // Repeated taps within the throttle window are dropped, so only one search page opens.
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            context?.let {
                DiscoveryActions.openGameSearchPage(it)
            }
        }

        liteModeButton?.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener

            // Flips the stored preference, then restyles the button and rechecks the empty state.
            // For example, false becomes true, and the button gets a filled background with blue
            // text.
            val currentLiteMode = AppPreferences.isMyGameLiteMode
            AppPreferences.isMyGameLiteMode = !currentLiteMode
            updateLiteModeStyle()
            updateEmptyState()

            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("SimpleMode")

                // Reads the preference after it has been flipped, so is_cancel carries the new
                // mode.
                putParam("is_cancel", AppPreferences.isMyGameLiteMode)
            }.trackPerform()
        }
        // Applies the style for the stored mode once, when the views are first set up.
        updateLiteModeStyle()
    }

    private fun updateLiteModeStyle() {
        liteModeButton?.setBackgroundResource(
            if (AppPreferences.isMyGameLiteMode) {
                R.drawable.bg_corner4_color_divider_gray
            } else {
                R.drawable.bg_corner4_stroke1_color_divider_gray
            }
        )

        liteModeButton?.setTextColor(
            ColorUtils.getColor(
                if (AppPreferences.isMyGameLiteMode) {
                    R.color.GB_Primary_TapBlue
                } else {
                    R.color.GB_Gray_04
                }
            )
        )
    }

    /**
     * The bar is hidden when the user is logged in or when the remote config's enableGuest equals
     * the string "true". A null config value counts as not guest. Each call that shows the bar
     * sends an impression event, so onStart2, login updates and config changes each track again.
     */
    private fun updateLoginTipsVisibility() {
        if(UserRouter.getUserDataInterface()?.isLoggedIn() == true ||
            ((BriroRexState.boostEvent.value?.enableGuest == "true"))) {
            loginTipsView?.gone()
        } else {
            loginTipsView?.visible()

            //展示EV
            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("OtherView")
                setType("BottomBar")
                setIdentify("login")
            }.trackImpl()
        }
    }

    /**
     * Initialized as a property when the fragment is constructed, so the same instance is later
     * added in setupViews and removed in unregisterObservers.
     */
    private val loginObserver : Observer<RemoteConfig?> = Observer {
        updateLoginTipsVisibility()
    }

    private fun unregisterObservers() {
        UserRouter.getUserDataInterface()?.removeLoginListener(this)
        BriroRexState.boostEvent.removeObserver(loginObserver)
    }

    /**
     * Pull-to-refresh only asks BriroRex to update the game list and does not touch the adapter
     * itself.
     */
    class RefreshListener : com.zenlelix.rocket.commonlibrary.net.recycler.contract.RefreshListener {
        override fun onRefresh() {
            BriroRex.updateGameList()
        }
    }

    override fun getScreenUrl(): String {
        return PagePaths.myGamesPath
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false. Each view is looked up once here, and the nullable
        // fields stay unset until this runs.
        val view =  inflater.inflate(R.layout.mygame_fragment_mygame_new, container, false)
        listView = view.findViewById(R.id.game_recyclerView)
        loginTipsView = view.findViewById(R.id.game_login_tips_view)
        searchIcon = view.findViewById(R.id.game_searchIcon)
        liteModeButton = view.findViewById(R.id.game_lite_mode)
        val headView: AppBarLayout? = view.findViewById(R.id.notification_header_appbar_layout)
        notificationHeaderRoot = view.findViewById(R.id.notification_header_root)
        notificationCover = view.findViewById(R.id.game_notification_cover)
        notificationContent = view.findViewById(R.id.game_notification_content)
        notificationAdvanceIcon = view.findViewById(R.id.game_notification_advance_icon)

        return view
    }

    /**
     * Clears the page model's weak reference first, so the model stops reaching this fragment,
     * then drops the login listener and the forever observer.
     */
    override fun onDestroy() {
        pageModel.fragmentRef.clear()
        unregisterObservers()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Hidden and shown switches do not go through onViewCreated, so the page view is sent
            // again each time the fragment is shown.
            sendPageView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and the adapter must be ready before the state observer can scroll the list, so
        // setupViews comes before observeRefreshState.
        setupViews()
        observeRefreshState()
        sendPageView()
    }

    override fun onStart2() {
        // Recomputes the prompt bar and the empty view on each start, since the login state or the
        // list may have changed while the page was away.
        updateLoginTipsVisibility()
        updateEmptyState()
    }

    override fun onLoginUpdate(loginInfo: LoginInfoDto?) {
        updateLoginTipsVisibility()
        updateEmptyState()
    }

    override fun onLoginSuccess(loginInfo: LoginInfoDto?) {
        super.onLoginSuccess(loginInfo)
        updateLoginTipsVisibility()
    }

    /**
     * Only the first board item is used. A missing item, jumpLink or content hides the header and
     * sets scrollFlags to 0, which keeps it from scrolling. The layoutParams are reassigned so the
     * new flags take effect.
     */
    fun updateNotificationBoard(boards : List<GameBoardItem>?) {
        val item = boards?.firstOrNull()
        val root = (notificationHeaderRoot?.layoutParams as? AppBarLayout.LayoutParams)
        if(item == null || item.jumpLink == null || item.content == null) {
            notificationHeaderRoot?.gone()
            //让背景不可以滑动
            notificationHeaderRoot?.layoutParams = root?.apply {
                scrollFlags = 0
            }
        } else {
            notificationHeaderRoot?.visible()
            val circleIcon = item.gameIcon
            if (circleIcon != null) {
                notificationCover?.loadCircle(circleIcon)
            } else {
                //没有左边图标时调整左边距
                (notificationContent?.layoutParams as? FrameLayout.LayoutParams)?.let {
                    // Moves the text 28dp from the start edge when there is no left icon; the
                    // margin is only ever set here and not reset.
                    it.marginStart = SizeUtils.dp2px(28f)
                    notificationContent?.layoutParams = it
                }
            }

            val imageUrl = item.smallIcon
            if (imageUrl != null) {
                notificationAdvanceIcon?.load(imageUrl)
            } else {
                //没有右边图标时调整右边距
                (notificationContent?.layoutParams as? FrameLayout.LayoutParams)?.let {
                    // Moves the text 28dp from the end edge when there is no right icon, in the
                    // same way.
                    it.marginEnd = SizeUtils.dp2px(28f)
                    notificationContent?.layoutParams = it
                }
            }


            notificationContent?.text = item.content
            //列表为空时不可滑动
            if(adapter?.itemCount == 0) {
                notificationHeaderRoot?.layoutParams = root?.apply {
                    scrollFlags = 0
                }
            } else {
                notificationHeaderRoot?.layoutParams = root?.apply {
                    scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
            }
            // The listener captures this item, so a tap opens the deep link of the board shown
            // when the header was last updated, and repeated taps are throttled.
            notificationHeaderRoot?.setOnClickListener {
                if (ClickThrottle.isFastClick()) return@setOnClickListener
                context?.let {
                    DeepLinkRouter.openDeepLink(it, item.jumpLink)
                }
                EventBuilder().apply {
                    setPath(getScreenUrl())
                    setAction("OtherClick")
                    setType("BoardClick")
                    putParam("context", item.content)
                    putParam("address", item.jumpLink)
                }.trackClick()
            }

            // Sends an impression each time a non-empty board is applied, not just once per visit.
            EventBuilder().apply {
                setPath(getScreenUrl())
                setAction("OtherView")
                setType("Board")
                putParam("context", item.content)
                putParam("address", item.jumpLink)
            }.trackImpl()
        }
    }

    override fun onLoginError(th: Throwable?) {
        super.onLoginError(th)
        //error了不处理
    }

    fun getProgressBar() : GameAdapter? {
        return adapter
    }

    fun updateEmptyState() {
        // A null adapter passes false, so the empty view is cleared rather than shown.
        listView?.extraHelper?.updateEmpty(adapter?.itemCount == 0)
    }
}
