/*
 * Loads paged search results for a keyword and hands each loaded page of games to
 * GameButtonOauthHelper. The keyword is read when the page request is created, and setKeyword also
 * updates an AppSearchRequest that already exists.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.viewmodel

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.tap.search.api.AppSearchRequest

class SearchViewModel : PageModel<AppInfo, AppInfoArrayParser>() {

    private var keyword = ""

    fun setKeyword(value: String) {
        keyword = value
        (getPageApi() as? AppSearchRequest)?.keyword = value
    }

    override fun createPageApi(): PageParams<AppInfoArrayParser> {
        return AppSearchRequest(keyword)
    }

    /**
     * Runs after the base class has handled the page, and a null list is skipped.
     */
    override fun onItemsLoaded(list: List<AppInfo>?) {
        super.onItemsLoaded(list)
        list?.let {
            GameButtonOauthHelper.instance.request(it)
        }
    }
}
