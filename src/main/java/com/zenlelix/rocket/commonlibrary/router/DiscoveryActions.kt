/*
 * Synchronous CC calls into the "name.discovery" component: one fetches its main fragment and one
 * opens game search.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import androidx.fragment.app.Fragment
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult

class DiscoveryActions {
    companion object {
        /**
         * 根据 [CommonBaseFragment] 获取 发现主界面 [CommonBaseFragment] 实例
         * @param context [Context]
         */
        fun getDiscoveryFragment(context: Context): CommonBaseFragment? {
            // The item under the shared fragment key is first cast to Fragment, which throws if it
            // is some other type, then safely cast to CommonBaseFragment; a missing item or a
            // plain Fragment both give null.
            return (CC.obtainBuilder("name.discovery")
                .setContext(context)
                .setActionName("action.user.getDiscoveryFragment")
                .build()
                .call()
                .getDataItem<Any>("component.key.fragment") as Fragment?) as? CommonBaseFragment
        }

        fun openGameSearchPage(context: Context) : CCResult{
            return CC.obtainBuilder("name.discovery")
                .setContext(context)
                .setActionName("action.discovery.openGameSearchPage")
                .build()
                .call()
        }
    }
}
