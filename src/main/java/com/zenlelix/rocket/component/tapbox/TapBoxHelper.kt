/*
 * Holds the tap-box state shared across the module in a companion object: one lazily created
 * download manager, connection state as LiveData, and navigation that picks the guide or list
 * screen from the download state.
 */
package com.zenlelix.rocket.component.tapbox

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.component.tapbox.download.TapBoxDownloadManager
import com.zenlelix.rocket.component.tapbox.download.TapBoxDownloadManagerImpl
import com.zenlelix.rocket.component.tapbox.ui.guide.TapBoxGuideActivity
import com.zenlelix.rocket.component.tapbox.ui.list.TapBoxListActivity

internal class TapBoxHelper {

    companion object {

        /**
         * SYNCHRONIZED ensures that concurrent first calls still create a single instance that all
         * callers share.
         */
        private val stateLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TapBoxDownloadManagerImpl()
        }

        internal fun getDownloadManager(): TapBoxDownloadManager {
            return stateLazy.value
        }

        /**
         * Has no initial value, so observers get nothing until the tap-box listener first posts.
         */
        val liveState = MutableLiveData<Boolean>()

        fun openEntry(context: Context) {
            val state = getDownloadManager().getDownloadState()
            // Installed or Update leads to the list screen; any other download state shows the
            // guide.
            if (state !is TapBoxDownloadManager.DownloadState.Installed
                && state !is TapBoxDownloadManager.DownloadState.Update
            ) {
                openGuide(context)
            } else {
                openList(context)
            }
        }

        fun openGuide(context: Context) {
            BriroRexState.instance.boostEvent.value?.getInnerUrlConfig()?.tapBoxGuideUrl.let {
                // A missing config or URL passes an empty string to the guide screen.
                TapBoxGuideActivity.start(context, it.orEmpty())
            }
        }


        fun openList(context: Context) {
            TapBoxListActivity.launch(context)
        }
    }

}
