package com.zenlelix.rocket.commonlibrary.net.list

/**
 * Gate and callback for load-more; dataCount may be zero even on success.
 */
interface PageLoader {

    /**
     * 是否允许加载更多
     */
    fun isEnabled(): Boolean

    /**
     * 数据加载完毕后回调
     * @param isSuccess 是否加载成功
     * @param dataCount 列表条目数量，可能为 0
     */
    fun onDataLoaded(isSuccess: Boolean, dataCount: Int)


}
