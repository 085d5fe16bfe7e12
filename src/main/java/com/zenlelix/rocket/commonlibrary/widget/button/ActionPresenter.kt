/*
 * A contract for pushing app data into a button, mirroring window attach and detach, and receiving
 * status changes.
 */
package com.zenlelix.rocket.commonlibrary.widget.button

import android.view.View
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo

interface ActionPresenter<Status> {
    fun update(appInfo: AppInfo?, extra: GameExtra? = null)
    fun onAttachedToWindow()
    fun onDetachedFromWindow()
    fun onStatusChanged(view: View, status: Status)
}
