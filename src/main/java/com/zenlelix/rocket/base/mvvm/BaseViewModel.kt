/*
 * Shared MvRx view-model base that always passes false for debug mode.
 */
package com.zenlelix.rocket.base.mvvm

import com.airbnb.mvrx.BaseMvRxViewModel
import com.airbnb.mvrx.MvRxState

open class BaseViewModel<S : MvRxState>(
    initialState: S,
) : BaseMvRxViewModel<S>(initialState, false)
