package com.zenlelix.rocket.component.boostingwindow

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The boosting window of the main screen (main_boosting_window): MainActivityV2 gives it the
 * background of the tab it stands over.
 */
class BoostingWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
