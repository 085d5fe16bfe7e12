package com.zenlelix.rocket.commonlibrary.net.list

/**
 * model: 数据列表
 * action: 类型：FLAG_REFRESH、FLAG_LOAD_MORE、FLAG_REMOVE、FLAG_ERROR
 * hasMore: 标识是否还有更多数据
 * error: 错误信息
 */
data class CommonDataEvent(
    var model: List<Any>? = null,
    var action: Int = 0,
    var hasMore: Boolean = false,
    var error: Throwable? = null
) {
    /**
     * Action values: TapCommonListView handles each in one branch and ignores any other value.
     */
    companion object {
        // 刷新数据
        const val FLAG_REFRESH = 0x001
        // 加载更多
        const val FLAG_LOAD_MORE = 0x002
        // 移除
        const val FLAG_REMOVE = 0x003
        // 错误
        const val FLAG_ERROR = 0x004
    }
}
