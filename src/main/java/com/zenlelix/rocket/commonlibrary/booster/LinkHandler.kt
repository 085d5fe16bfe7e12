package com.zenlelix.rocket.commonlibrary.booster

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * The span that the privacy dialog's title carries: the title in bold.
 */
class LinkHandler : StyleSpan(Typeface.BOLD)
