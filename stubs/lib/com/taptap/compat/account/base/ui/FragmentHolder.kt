// Stand-in for the TapTap account SDK's page stack of a sign-in activity (a sign-in service, not
// rebuilt here).
package com.taptap.compat.account.base.ui

import androidx.fragment.app.Fragment

interface FragmentHolder {
    fun currentFragment(): Fragment?
    fun handleBackPress(): Boolean
    fun onConfigChanged()
    fun release()
}
