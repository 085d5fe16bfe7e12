/*
 * Holds two optional references filled by the attach calls: until attachSections runs, refresh and
 * finishLoading change no indicator, and until attachView runs, refresh asks no list for data.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenlelix.rocket.commonlibrary.net.recycler.CommonListView
import com.zenlelix.rocket.commonlibrary.net.recycler.ui.TapSectionsRecyclerView

/**
 * Drives one CommonListView: refresh shows the pull-to-refresh indicator and asks the list for its
 * first page, finishLoading hides the indicator.
 */
class RecyclerController {
    private var sections: TapSectionsRecyclerView? = null
    private var listView: CommonListView? = null

    /**
     * Starts as the sections' list and is then replaced by whichever list onScrolled last reports.
     */
    var recyclerView: RecyclerView? = null
        private set

    fun attachSections(sections: TapSectionsRecyclerView) {
        this.sections = sections
        recyclerView = sections.recyclerView
    }

    fun attachView(listView: CommonListView) {
        this.listView = listView
    }

    fun getRefreshLayout(): SwipeRefreshLayout? = sections

    fun refresh() {
        // The indicator is switched on before the list is asked to refresh; only finishLoading
        // switches it off.
        sections?.isRefreshing = true
        listView?.refresh()
    }

    fun reload() {
        refresh()
    }

    fun finishLoading() {
        sections?.isRefreshing = false
    }

    fun onScrolled(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }
}
