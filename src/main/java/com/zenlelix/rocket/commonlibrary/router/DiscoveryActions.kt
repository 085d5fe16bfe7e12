package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import androidx.fragment.app.Fragment
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import j.b.b.a.a.a
import j.b.b.a.a.c

class DiscoveryActions {
    companion object {
        /**
         * 根据 [CommonBaseFragment] 获取 发现主界面 [CommonBaseFragment] 实例
         * @param context [Context]
         */
        fun getDiscoveryFragment(context: Context): CommonBaseFragment? {
            // Returns null when no fragment is stored or it is not a CommonBaseFragment; a stored
            // value that is not a Fragment throws ClassCastException.
            return (a.c("name.discovery")
                .a(context)
                .b("action.user.getDiscoveryFragment")
                .a()
                .b()
                .a("component.key.fragment") as Fragment?) as? CommonBaseFragment
        }

        fun openGameSearchPage(context: Context) : c{
            return a.c("name.discovery")
                .a(context )
                .b("action.discovery.openGameSearchPage")
                .a()
                .b()
        }
    }
}
