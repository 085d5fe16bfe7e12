/*
 * Hook asked about each touch event on a RecyclerView; its answer selects one of the three
 * handling modes in the nested enum.
 */
package com.zenlelix.rocket.commonlibrary.net.recycler.contract

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

interface TouchInterceptor {

    fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): InterceptResult

    enum class InterceptResult {

        INTERCEPT_TOUCH_EVENT, // 拦截这次点击事件，父类和子控件都不消费

        IGNORE_TOUCH_EVENT, // 父类要消费这个点击事件，子控件不要回调 onTouchEvent

        CALL_SUPER, // 正常情况，使用系统机制处理点击

    }

}
