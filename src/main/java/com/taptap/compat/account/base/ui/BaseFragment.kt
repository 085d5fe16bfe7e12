/*
 * Base fragment that sends a page-create event in onCreate and a page-show event on every onResume
 * to EventTracker, under the name from getPageName; a null name, the default, sends no events.
 */
package com.taptap.compat.account.base.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.taptap.compat.account.base.analytics.EventTracker

/**
 * 基础 Fragment 类
 * 提供统一的生命周期管理和基础功能
 */
abstract class BaseFragment : Fragment() {
    private var viewCache: HashMap<*, *>? = null

    /**
     * 所属的 Fragment 容器
     */
    var pageHandler: FragmentHolder? = null

    /**
     * 获取页面名称（由子类实现）
     */

    open fun getPageName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getPageName()?.let { pageName ->
            EventTracker.trackPageCreate(pageName)
        }
    }

    override fun onResume() {
        super.onResume()
        getPageName()?.let { pageName ->
            EventTracker.trackPageShow(pageName)
        }
    }

    /**
     * Called from onDestroyView; subclasses may override it to drop their own view references.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
