/*
 * Extra context for an update: item position and originating page.
 */
package com.zenlelix.rocket.commonlibrary.widget.button

data class GameExtra(val position: Int, val fromPage: FromPage)
