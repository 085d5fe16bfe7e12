/*
 * Base holder that turns visibility reports into onShow and onHide calls, firing onShow for a new
 * state or a new position and onHide only for a change of state.
 */
package com.zenlelix.rocket.commonlibrary.net.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class CommonViewHolder(parent: View) : RecyclerView.ViewHolder(parent), PageLoader {

    /**
     * True after onShow until the next onHide; exposedPosition records the position of the last
     * change.
     */
    private var exposed = false
    private var exposedPosition = 0

    open fun onAttached() {

    }

    open fun onDetached() {
        // Detaching reports the holder as hidden, so onHide runs if the holder was shown.
        val position = adapterPosition
        onDataLoaded(false, position)
    }

    protected open fun onShow() {

    }

    protected open fun onHide() {

    }

    override fun isEnabled(): Boolean = true

    override fun onDataLoaded(visible: Boolean, position: Int) {
        if (visible) {
            if (exposed && position == exposedPosition) {
                return
            }
            exposed = true
            onShow()
        } else {
            if (!exposed) {
                return
            }
            exposed = false
            onHide()
        }
        exposedPosition = position
    }

}
