/*
 * Drives paged loading for a list screen. request() configures the lazily created PageParams
 * through loadPage, runs it in viewModelScope, passes the flow through the transformFlow and
 * postTapResult hooks, and hands each TapResult to handleResult. handleResult stores the page,
 * appends items, posts a CommonDataEvent to state and then advances the offset. currentState
 * blocks overlapping requests, and reset returns the paging fields to their start.
 */
package com.zenlelix.rocket.commonlibrary.net.list.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenlelix.rocket.commonlibrary.bean.Matchable
import com.zenlelix.rocket.commonlibrary.bean.PagedResponse
import com.zenlelix.rocket.commonlibrary.net.list.CommonDataEvent
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import tap.net.api.core.TapResult
import tap.net.api.params.RequestParams

abstract class PageModel<T : Matchable, P : PagedResponse<T>> : ViewModel() {

    // Whether it is paged by cursor, that is, which page is returned by next_page
    private var cursorMode: Boolean = true

    private val apiLazy = lazy { createPageApi() }

    private var requestCount = 0

    /**
     * True while a request is in flight; it is cleared just before handleResult, or by reset.
     */
    private var currentState = false

    private var lastResult: P? = null

    private var requestJob: Job? = null

    // Total count reported with the first page, -1 until it is known
    private var lastId = -1

    // Offset of the next page
    var page = 0
        private set

    // Page size used when paging by offset
    private var pageSize = 10

    protected var maxRetry = 3

    // Used to save all items
    private val itemsLiveData = MutableLiveData<List<T>>()

    private val stateLiveDataMutable = MutableLiveData<CommonDataEvent>()
    val state: LiveData<CommonDataEvent>
        get() = stateLiveDataMutable

    private val messageLiveData = MutableLiveData<String>()

    /**
     * Override this method if you want to change how the next page is requested
     */
    open fun loadPage() {
        // In cursor mode the previous page's nextPage is passed, which is null before the first
        // page.
        if (cursorMode) {
            getPageApi().initPagerParamsV2(lastResult?.nextPage)
        } else {
            getPageApi().applyPaging(page, pageSize)
        }
    }

    /**
     * With pageSize 10 and a total of 25, the first page stores 25 in lastId and moves page to 10,
     * then 20, then 30.
     */
    private fun updateCursor(id: Int) {
        if (page == 0) {
            lastId = id
        }
        when {
            page <= 0 -> page = pageSize
            else -> page += pageSize
        }
    }

    // If the requested next_page of id does not exist, it means there is no more
    fun hasMore(): Boolean {
        if (cursorMode) {
            lastResult?.let {
                if (it.nextPage.isNullOrEmpty()) {
                    return false
                }
            }
        } else {
            // The check is skipped until a page or total is recorded, so the first request always
            // proceeds; with a total of 25, page 20 continues and page 30 stops.
            if (page != 0 || lastId != -1) {
                if (page >= lastId) return false
            }
        }
        return true
    }

    fun request(): Job {
        return viewModelScope.launch {
            // Duplicate calls while loading, or calls after the end, return silently.
            if (currentState || !hasMore()) {
                return@launch
            }
            currentState = true
            loadPage()
            val result = getPageApi().execute()
            transformFlow(result).collectLatest {
                postTapResult(it).collect { tr: TapResult<P> ->
                    currentState = false
                    handleResult(tr)
                }
            }
        }.apply { requestJob = this }
    }

    open fun reset() {
        page = 0
        lastId = -1
        lastResult = null
        currentState = false
        // Cancelling the stored job stops its collection, so a pending result is not handled
        // against the cleared fields.
        requestJob?.cancel()
    }

    /**
     * Successfully reset the number of retry times
     */
    fun resetRetryCount() {
        requestCount = 0
    }

    /**
     * After the error is retried, the default retry maximum is 3 times
     */
    fun retryRequest() {
        // Because of the pre-increment, with maxRetry 3 the first three calls request again and
        // later calls return until resetRetryCount sets the count to 0.
        if (++requestCount > maxRetry) {
            return
        }
        request()
    }

    open suspend fun transformFlow(
        result: Flow<TapResult<P>>
    ): Flow<TapResult<P>> = result

    open fun postTapResult(tapResult: TapResult<P>): Flow<TapResult<P>> {
        return flow { emit(tapResult) }
    }

    open fun deleteApi(): RequestParams<T>? = null

    /**
     * With removeFromList the removal is posted at once without deleteApi; otherwise it waits for
     * a successful delete, and nothing happens when deleteApi returns null.
     */
    fun removeItem(item: T, removeFromList: Boolean) {
        if (removeFromList) {
            stateLiveDataMutable.value = CommonDataEvent(arrayListOf(item), 3)
            return
        }
        viewModelScope.launch {
            deleteApi()?.execute()?.collectLatest {
                when (it) {
                    is TapResult.SuccessResult -> {
                        it.data
                        stateLiveDataMutable.value = CommonDataEvent(arrayListOf(item), 3)
                    }
                    is TapResult.ErrorResult -> {
                        it.error?.printStackTrace()
                        messageLiveData.value = it.error?.message
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun handleResult(tr: TapResult<P>) {
        if (tr is TapResult.SuccessResult) {
            val result = tr.data
            // Save paging information first
            lastResult = result
            // Do some item processing
            @Suppress("UNCHECKED_CAST")
            onItemsLoaded(result.cachedList)
            // Save item
            appendItems(result.cachedList)
            // Push new status
            postDataEvent(result.cachedList, true)
            // This runs after postDataEvent, so the event still sees the offset from before this
            // page: page 0 gives type 1, and later pages give 2.
            updateCursor(result.total)
        }
        if (tr is TapResult.ErrorResult) {
            val error = tr.error
            messageLiveData.value = error?.message
            // On failure the offset and lastResult are unchanged, so a retry asks for the same
            // page.
            postDataEvent(null, false, error = error)
        }
        onRequestFinished()
    }

    fun postDataEvent(
            items: List<Any>?, success: Boolean, error: Throwable? = null,
            isRefresh: Boolean = false
    ) {
        if (success) {
            var eventType = 1
            if (page != 0 && !isRefresh) {
                eventType = 2
            }
            stateLiveDataMutable.value = CommonDataEvent(items, eventType, hasMore())
        } else {
            // A first-page failure sets null items explicitly; later failures use
            // CommonDataEvent's defaults.
            stateLiveDataMutable.value = if (page == 0) {
                CommonDataEvent(null, 4, error = error)
            } else {
                CommonDataEvent(action = 4, error = error)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun appendItems(items: List<T>?) {
        // The list is created on first use, then items are added to that same list in place and it
        // is posted again.
        if (itemsLiveData.value == null) {
            itemsLiveData.value = mutableListOf()
        }
        if (items != null) {
            val list = itemsLiveData.value
            val listCast = list as? MutableList<T>
            listCast?.addAll(items)
            itemsLiveData.postValue(list)
        }
    }

    open fun onItemsLoaded(items: List<T>?) {}

    abstract fun createPageApi(): PageParams<P>

    open fun onRequestFinished() {}

    /**
     * The lazy delegate calls createPageApi once, so loadPage keeps reconfiguring one params
     * object across pages.
     */
    fun getPageApi(): PageParams<P> {
        return apiLazy.value
    }

}
