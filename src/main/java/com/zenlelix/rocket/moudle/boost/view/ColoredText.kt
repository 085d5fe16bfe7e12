/*
 * Pairs a display string with the color used to draw it.
 */
package com.zenlelix.rocket.moudle.boost.view

internal class ColoredText(
    val text: String,
    val color: Int
)
