/*
 * The base content view of an action button. It takes GameActionStatus events as a callback and
 * holds the presenter that its owning button assigns.
 */
package com.zenlelix.rocket.commonlibrary.widget.button

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus

open abstract class BaseActionCoreView: FrameLayout, ActionCallback<GameActionStatus> {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, flags: Int = 0): super(context, attrs, flags)

    var presenter: ActionPresenter<GameActionStatus>? = null
}
