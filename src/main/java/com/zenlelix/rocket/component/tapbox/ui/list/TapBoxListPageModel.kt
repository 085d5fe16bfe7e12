/*
 * Loads pages of AppInfo items and, before each page's result reaches the list, refreshes the
 * shared GameStateCache for those items. Unless lite mode is on, postTapResult also collects game
 * ids from the cache that match the page, fetches their operator data in batches, and stores it in
 * the cache before re-emitting the original result. All of this runs in flows on the IO
 * dispatcher. The observer redraws an item's row when BriroRexState.packageName reports a matching
 * identifier, and every finished request ends by calling resultBack.
 */
package com.zenlelix.rocket.component.tapbox.ui.list

import androidx.lifecycle.Observer
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperator
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorData
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.kodein.di.generic.instance
import tap.net.api.core.TapResult

class TapBoxListPageModel(
    private val weakTapBox: WeakReference<TapBoxListActivity>,
    private val resultBack: () -> Unit
) : PageModel<AppInfo, AppInfoArrayParser>() {

    private val gameRepository: GameRepositoryV2 by BaseApplication.instance.kodein.instance()

    /**
     * Shifts the match by one row: the item at index 0 refreshes adapter row 1. When nothing
     * matches, indexOfFirst gives -1 and row 0 is refreshed. Any exception from the adapter is
     * swallowed.
     */
    private val observer = Observer<String?> {
        it ?: return@Observer
        val activity = weakTapBox.get() ?: return@Observer
        val adapter = activity.adapter
        val items = adapter.items as? List<AppInfo> ?: return@Observer
        val position = items.indexOfFirst { item ->
            item.identifier == it
        }
        try {
            adapter.notifyItemChanged(position + 1)
        } catch (ignore: Throwable) { }
        return@Observer
    }

    private fun appendItems(items: List<AppInfo>) {
        GameStateCache.refreshGameStates(items)
    }

    override fun createPageApi(): PageParams<AppInfoArrayParser> = TapBoxPageRequest()

    override fun onRequestFinished() {
        super.onRequestFinished()
        resultBack.invoke()
    }

    init {
        BriroRexState.packageName.removeObserver(observer)
    }

    /**
     * Hands out the same instance so a caller can attach it to BriroRexState.packageName;
     * onCleared detaches that instance.
     */
    fun getObserver(): Observer<String?> {
        return observer
    }

    override fun onCleared() {
        super.onCleared()
        BriroRexState.packageName.removeObserver(observer)
    }

    override fun onItemsLoaded(items: List<AppInfo>?) {
        super.onItemsLoaded(items)
        // Marks every loaded item as selected before passing the list to GameButtonOauthHelper.
        items?.forEach { it.isSelected = true }
        items?.also {
            GameButtonOauthHelper.instance.request(items)
        }
    }

    override fun postTapResult(tapResult: TapResult<AppInfoArrayParser>): Flow<TapResult<AppInfoArrayParser>> {
        // Only returned in lite mode; it refreshes game states and emits the result unchanged.
        val detailDataFlow = flow<TapResult<AppInfoArrayParser>> {
            ((tapResult as? TapResult.SuccessResult<*>)?.getData() as AppInfoArrayParser?)?.cachedList?.also { list ->
                appendItems(list)
            }
            emit(tapResult)
        }.flowOn(Dispatchers.IO)

        // 简洁模式：清空运营信息，只刷新本地状态
        if (AppPreferences.instance.isMyGameLiteMode) {
            GameStateCache.clearOperators()
            return detailDataFlow
        }

        // Errors skip the cache and operator work entirely.
        if (tapResult is TapResult.ErrorResult<*>) {
            return super.postTapResult(tapResult)
        }
        return flow<TapResult<AppInfoArrayParser>> {
            ((tapResult as? TapResult.SuccessResult<*>)?.getData() as AppInfoArrayParser?)?.also { parser ->
                parser.cachedList?.also { list ->
                    appendItems(list)

                    val ids = mutableListOf<String>()
                    // Keeps cached states whose first package channel's packageName equals the
                    // identifier of some item on this page.
                    val list1 = GameStateCache.getAllGameStates()?.filter {
                        // 只同步当前列表中有的数据
                        val packageName = it?.packageChannel?.firstOrNull()?.packageName
                        list.any { state ->
                            state.identifier == packageName
                        }
                    }
                    list1?.map {
                        it?.gameId
                    }?.filterNotNull()?.forEach {
                        ids.add(it.toString())
                    }

                    // Without matching game ids there is nothing to fetch, so the result passes
                    // through with no network call.
                    if (ids.isEmpty()) {
                        emit(tapResult)
                        return@flow
                    }

                    // If fetching fails, the original result is still emitted, so the list shows
                    // while the operator cache stays as it was.
                    fetchGameInfoList(ids).catch {
                        this@flow.emit(tapResult)
                    }.collect { operators ->
                        if (page == 0) {
                            GameStateCache.clearOperators()
                        }
                        operators.forEach {
                            GameStateCache.putOperator(it.gameId, it)
                        }
                        this@flow.emit(tapResult)
                    }
                }
            }
        }.flowOn(Dispatchers.IO)
    }

    private suspend fun fetchGameInfoList(ids: List<String>): Flow<List<GameOperator>> {
        // 按每 100 个 id 分批请求
        val parts = (ids.size / 100) + 1
        val range = 0 until parts
        val result = arrayListOf<Flow<GameOperatorData?>>()
        range.forEach { index ->
            val step = index * 100
            var end = step + 99
            if (end >= ids.size) {
                end = ids.size - 1
            }
            val part = ids.slice(step..end)
            if (part.isNotEmpty()) {
                result.add(gameRepository.getLocalGameInfoList(part))
            }
        }
        // Waits until every batch flow has emitted, then merges the games from all non-null
        // results into one list. It emits again whenever any batch emits.
        return combine(result) {
            val array = arrayListOf<GameOperator>()
            it.forEach { data ->
                data?.games?.also { array.addAll(it) }
            }
            array
        }
    }
}
