/*
 * A base button that connects a core view and a delegate, both made by the subclass, and forwards
 * its lifecycle and data calls to the delegate. The core view gets this button as its presenter
 * and is also passed to createDelegate as the delegate's event callback.
 */
package com.zenlelix.rocket.commonlibrary.widget.button

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus

open abstract class BaseActionButton: FrameLayout, ActionPresenter<GameActionStatus> {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, flags: Int = 0): super(context, attrs, flags) {
        // These run inside the superclass constructor, so subclass overrides execute before the
        // subclass's own property initializers.
        initAttributes(context, attrs, flags)
        coreView = createCoreView(context).apply {
            presenter = this@BaseActionButton
        }
        delegate = createDelegate(context, coreView)
        addView(coreView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    open fun initAttributes(context: Context, attrs: AttributeSet?, flags: Int) {

    }

    abstract fun createCoreView(context: Context): BaseActionCoreView

    abstract fun createDelegate(context: Context, callback: ActionCallback<GameActionStatus>): ActionPresenter<GameActionStatus>

    var clickBack: ((view: View, status: GameActionStatus) -> Unit)? = null

    val coreView: BaseActionCoreView

    val delegate: ActionPresenter<GameActionStatus>

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        delegate.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        delegate.onDetachedFromWindow()
    }

    override fun update(appInfo: AppInfo?, extra: GameExtra?) {
        delegate.update(appInfo, extra)
    }

    override fun onStatusChanged(view: View, status: GameActionStatus) {
        // The delegate handles the status first; then the optional clickBack listener receives the
        // same view and status.
        delegate.onStatusChanged(view, status)
        clickBack?.invoke(view, status)
    }
}
