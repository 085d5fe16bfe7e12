/*
 * Holds a title plus two optional, mutable description strings that default to null.
 */
package com.zenlelix.rocket.moudle.boost.view

internal data class ContentText(
    val titleText: String,
    var descLeft: String? = null,
    var descRight: String? = null
)
