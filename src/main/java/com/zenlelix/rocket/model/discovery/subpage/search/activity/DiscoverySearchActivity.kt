/*
 * Runs a game search screen with two panes over one text field. With an empty input it shows an
 * Epoxy list of newly added games, search history or an empty view. With text it shows a paged
 * result list fed by SearchViewModel through SearchAdapter. DiscoverySearchViewModel is an MvRx
 * model: each state change ends in invalidate, which rebuilds the Epoxy models. refreshSearchState
 * is where the input text is pushed into both view models, the visible pane is picked and the page
 * path used for analytics is updated. initViews must run loadInitialData before initContent.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.AsyncEpoxyController
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.mvrx.MvRxView
import com.airbnb.mvrx.withState
import com.blankj.utilcode.util.KeyboardUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.makeInvisible
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.user.TopWordItem
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.net.list.TapCommonListView
import com.zenlelix.rocket.model.discovery.R
import com.zenlelix.rocket.model.discovery.subpage.search.adapter.SearchAdapter
import com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchEmptyViewModel
import com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchHistoryModel
import com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchListItemModel
import com.zenlelix.rocket.model.discovery.subpage.search.components.DiscoverySearchNewAddedTitleModel
import com.zenlelix.rocket.model.discovery.subpage.search.components.SearchNoResultView
import com.zenlelix.rocket.model.discovery.subpage.search.components.recenlty.DiscoverySearchListHorizontalItemModel
import com.zenlelix.rocket.model.discovery.subpage.search.viewmodel.DiscoverySearchViewModel
import com.zenlelix.rocket.model.discovery.subpage.search.viewmodel.SearchViewModel
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

class DiscoverySearchActivity : CommonBaseActivity(), MvRxView {
    /**
     * Resolved from the application's Kodein container and used only to build the view model
     * below.
     */
    private val viewModelFactory: ViewModelProvider.Factory by BaseApplication.instance.kodein.instance()
    /**
     * Lazy so the provider is created only once the activity exists; the instance is scoped to
     * this activity.
     */
    private val viewModel: DiscoverySearchViewModel by lazy {
        ViewModelProvider(this@DiscoverySearchActivity, viewModelFactory).get(DiscoverySearchViewModel::class.java)
    }
    /**
     * First read when initContent attaches it to the Epoxy view.
     */
    private val epoxyController: AsyncEpoxyController by lazy {
        buildEpoxyController()
    }

    /**
     * Drag state for the Epoxy list's touch listener: touchDownY is where the finger went down,
     * and isTouching stops the drag action from firing more than once per gesture.
     */
    private var touchDownY = 0f
    private var isTouching = false  //是否正在滑动搜索页的游戏列表
    /**
     * Assigned in initNoResultView and read by the result observer when a search comes back empty.
     */
    private lateinit var searchNoResult: SearchNoResultView

    companion object {
        fun start(context: Context, topWordItem: TopWordItem? = null) {
            // If no activity is found for the context, nothing is started and no error is raised.
            val activity = context.scanForActivity()
            if (activity != null) {
                val intent = Intent(context, DiscoverySearchActivity::class.java)
                // A null topWordItem still puts the key; loadInitialData then reads it back as
                // null.
                intent.putExtra("topWord", topWordItem)
                activity.startActivityWithPath(intent)
            }
        }
    }

    private fun hideProgressBar(){
        findViewById<ProgressBar>(R.id.progressBar).gone()
    }

    //初始化，加载默认数据
    private fun loadInitialData() {
        // A word passed by the caller wins over the loaded one wherever a top word is used (the
        // hint and an empty submit).
        topWordItem = intent.getParcelableExtra<TopWordItem>("topWord")
        // Every state change posts an invalidate, which leads to invalidate() and a model rebuild.
        viewModel.subscribe{
            postInvalidate()
        }
        viewModel.observeSearchResults(this)
        // Top words are fetched only when the caller supplied none.
        if (topWordItem == null) {
            viewModel.loadTopWords()
        }
    }

    private fun initSearchList(){
        findViewById<TapCommonListView>(R.id.act_search_list).apply {
            setAdapter(searchAdapter, false)
            setLayoutManager(LinearLayoutManager(this@DiscoverySearchActivity))
            // Action 1 and action 2 events both start a game state check; only action 1 can show
            // the no-result view.
            searchViewModel.state.observe(this@DiscoverySearchActivity, Observer { event ->
                if (event.action == 1 || event.action == 2) {
                    // The safe cast checks only that the model is a List; its element type is not
                    // checked at runtime.
                    val cpmItems = event.model as? List<AppInfo>
                    if (cpmItems != null) {
                        // Game states are checked off the main thread for both action 1 and 2
                        // whenever there are items.
                        CoroutineScope(Dispatchers.IO).launch {
                            GameStateCache.ListUtils.checkGameStateWithList(cpmItems)
                        }
                    }
                    //没有数据时，显示子空页
                    if(event.action == 1 && searchAdapter.itemCount == 0) {
                        findViewById<TapCommonListView>(R.id.act_search_list).addChildView(searchNoResult)
                    }
                }
            })
        }
    }

    private fun initNoResultView(){
        // Built once; the send button reloads the search and sends feedback with the current input
        // text.
        searchNoResult = SearchNoResultView(this@DiscoverySearchActivity)
        searchNoResult.sendGameButtonClickListener = {
            val searchTerms = findViewById<EditText>(R.id.discoverySearchEditTextInput).text.toString()
            viewModel.reloadSearch()
            viewModel.sendMissingGameFeedback(searchTerms)
        }
    }

    /**
     * The touch listener below never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initContent() {
        // Stays visible until buildModels sees isShowLoading false.
        showProgressBar()
        initKeyboardListener()

        findViewById<EpoxyRecyclerView>(R.id.discoverySearchEpoxyView).setController(epoxyController)
        // A vertical drag of more than 2px after a down retries the search and hides the keyboard
        // once. For example, down at y=100: a move to 101.5 does nothing, a move to 103 fires, and
        // later moves are skipped until the next down.
        findViewById<EpoxyRecyclerView>(R.id.discoverySearchEpoxyView).setOnTouchListener { v, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouching = true
                    touchDownY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!isTouching)
                        return@setOnTouchListener false
                    if (abs(event.y - touchDownY) > 2) {
                        viewModel.retrySearch()
                        KeyboardUtils.hideSoftInput(findViewById<EpoxyRecyclerView>(R.id.discoverySearchEpoxyView))
                        isTouching = false
                    }
                }
            }
            // Returning false leaves scrolling and clicks to the RecyclerView.
            return@setOnTouchListener false
        }
        findViewById<EditText>(R.id.discoverySearchEditTextInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Typing only toggles the clear button; a search runs on the editor action or a
            // history tag. Emptying the field resets to the default pane through
            // refreshSearchState.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    refreshSearchState()
                    findViewById<ImageView>(R.id.discoverySearchIvClearInput).gone()
                } else {
                    findViewById<ImageView>(R.id.discoverySearchIvClearInput).visible()
                }
            }
        })

        findViewById<EditText>(R.id.discoverySearchEditTextInput).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                KeyboardUtils.hideSoftInput(this)
                withState(viewModel) { pageState ->
                    val searchText = findViewById<EditText>(R.id.discoverySearchEditTextInput).text.toString()
                    // A blank submit fills the field with the top word's gameName, so that word
                    // becomes the search.
                    if (searchText.trim().isEmpty()) {
                        val topWord = topWordItem ?: pageState.topWord
                        topWord?.let {
                            findViewById<EditText>(R.id.discoverySearchEditTextInput).setText(it.gameName)
                        }
                    }
                    // Tracked before refreshSearchState, so the click is logged under the page
                    // path in use before this search switched it.
                    trackSearchClick()
                    refreshSearchState()
                    viewModel.refreshSearch()
                }
            }
            // Every editor action is consumed, including ones not handled above.
            true
        }

        findViewById<ImageView>(R.id.discoverySearchIvClearInput).setOnClickListener {
            // Setting empty text goes through afterTextChanged, which resets the screen to the
            // default pane.
            findViewById<EditText>(R.id.discoverySearchEditTextInput).setText("")
        }

        findViewById<TextView>(R.id.discoverySearchTvCancel).setOnClickListener {
            onBackPressed()
        }

        // The first page view uses the search path that screenUrl starts with.
        sendPageView()

        // With the field still empty this selects the default pane. No second page view is sent,
        // because the path is unchanged.
        refreshSearchState()

        initSearchList()

        initNoResultView()
    }

    /**
     * Keeps both view models, the adapter and pane visibility in step with the field. Old results
     * are cleared on every call.
     */
    private fun refreshSearchState(){
        val inputText = findViewById<EditText>(R.id.discoverySearchEditTextInput).text.toString()
        viewModel.updateSearchText(inputText)
        searchViewModel.setKeyword(inputText)
        searchAdapter.clearItems()

        if (inputText.isEmpty()) {
            updateScreenUrl(PagePaths.searchPath)
            findViewById<FrameLayout>(R.id.discoverySearchEpoxyViewParent).visible()
            findViewById<TapCommonListView>(R.id.act_search_list).makeInvisible()
        } else {
            updateScreenUrl(PagePaths.searchResultsPath)
            findViewById<FrameLayout>(R.id.discoverySearchEpoxyViewParent).makeInvisible()
            findViewById<TapCommonListView>(R.id.act_search_list).visible()
            // The result list is reloaded only when there is text to search for.
            findViewById<TapCommonListView>(R.id.act_search_list).controller.refresh()
        }
    }

    //搜索点击埋点
    private fun trackSearchClick(){
        EventBuilder().apply {
            setPath(screenUrl)
            setAction("OtherClick")
            setType("SearchClick")
            setIdentify(findViewById<EditText>(R.id.discoverySearchEditTextInput).text.toString())
        }.trackClick()
    }

    private fun initKeyboardListener() {//软键盘弹出时显示光标
        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(softKeyboardHeight: Int) {
                findViewById<EditText>(R.id.discoverySearchEditTextInput).isCursorVisible = softKeyboardHeight > 0
            }
        })
        findViewById<EditText>(R.id.discoverySearchEditTextInput).requestFocus()
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).visible()
    }

    private var screenUrl: String = PagePaths.searchPath
    private var lastScreenUrl: String = screenUrl

    /**
     * A page view is sent only on a change into the results path. For example, search to results
     * sends one; results to results (a new query) and results to search send none.
     */
    private fun updateScreenUrl(newScreenUrl: String) {
        screenUrl = newScreenUrl
        if (screenUrl != lastScreenUrl && screenUrl == PagePaths.searchResultsPath ) {
            sendPageView()
        }
        lastScreenUrl = screenUrl
    }

    private fun buildEpoxyController(): AsyncEpoxyController {
        // Being an inner class, the controller also reads this activity's view model and views.
        return SearchEpoxyController(this)
    }

    override val mvrxViewId: String
        get() = toString()

    override fun invalidate() {
        // AsyncEpoxyController builds models off the main thread, which is why buildModels hops to
        // the UI thread for view work.
        epoxyController.requestModelBuild()
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_search_activity
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun initViews() {
        // The intent extra must be read and the subscription made before the views are wired.
        loadInitialData()
        initContent()
    }

    override fun getScreenUrl(): String {
        return screenUrl
    }

    /**
     * Created with the activity; searchAdapter is built from it, so it must be declared first.
     */
    private val searchViewModel = SearchViewModel()
    /**
     * A tapped result hides the keyboard before the view model handles the game.
     */
    private val searchAdapter = SearchAdapter(searchViewModel) { gameBean: GameBean? ->
        KeyboardUtils.hideSoftInput(this)
        viewModel.onGameClicked(gameBean)
    }

    /**
     * Holds the caller's top word; null when the screen was opened without one.
     */
    private var topWordItem: TopWordItem? = null

    inner class SearchEpoxyController(val activity: DiscoverySearchActivity) : AsyncEpoxyController() {
        override fun buildModels() {
            withState(viewModel) { pageState ->
                runOnUiThread {
                    val defaultWordItem = topWordItem ?: pageState.topWord
                    defaultWordItem?.let {
                        findViewById<EditText>(R.id.discoverySearchEditTextInput)?.setHint(it.content)
                    }
                    if (pageState.isShowLoading){
                        return@runOnUiThread
                    }
                    hideProgressBar()
                }

                // No models are added while the field has text; that pane is hidden then anyway.
                if (!pageState.inputText.isBlank()) {
                    return@withState
                }

                val hasNewGames = pageState.newAddedGames.isNotEmpty()
                if (hasNewGames) {
                    add(DiscoverySearchNewAddedTitleModel()
                        .id("discoverySearchNewAddedTitle"))

                    pageState.newAddedGames.let { gameList ->
                        if (gameList.size / 3 < 2) {
                            var list = gameList
                            if (gameList.size > 3) {
                                list = gameList.subList(0, 3)
                            }

                            list.forEachIndexed { index, game ->
                                add(DiscoverySearchListItemModel().apply {
                                    setPosition(index)
                                    setText(game.identifier)
                                    setGame(game)
                                    // Compared against the shown sublist size.
                                    setLastItem(index == list.size - 1)
                                    setOnGameClick {
                                        KeyboardUtils.hideSoftInput(activity)
                                    }
                                })
                            }
                        } else {
                            add(DiscoverySearchListHorizontalItemModel().title("discoverySearchListHorizontalItem")
                                .gameList(gameList)
                                .onItemClick {
                                    KeyboardUtils.hideSoftInput(activity)
                                })
                        }
                    }
                }

                // historyTags may be null; null and empty both count as no history.
                val hasHistory = !pageState.historyTags.isNullOrEmpty()
                if (hasHistory) {
                    add(DiscoverySearchHistoryModel().setText("discoverySearchHistory")
                        .setTags(pageState.historyTags)
                        .setHasNewGame(hasNewGames)
                        .setOnTagClick { tag ->
                            findViewById<EditText>(R.id.discoverySearchEditTextInput).run {
                                setText(tag)
                                // Puts the cursor after the tag; refreshSearchState then switches
                                // to results with the tag as keyword before the view model is
                                // told.
                                setSelection(tag.length)
                            }
                            refreshSearchState()
                            viewModel.onSearchTextChanged(tag)
                        }
                        .setOnClearListener {
                            viewModel.clearSearchHistory()
                        })
                }
                // The empty view appears only once loading ends with neither new games nor
                // history.
                if (!hasNewGames && !hasHistory && !pageState.isShowLoading) {
                    add(DiscoverySearchEmptyViewModel().id("discoverySearchEmptyView"))
                }
            }
        }
    }
}
