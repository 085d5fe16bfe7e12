/*
 * Wraps a list of TopWordItem entries as a serializable value; equality, hash and text form all
 * delegate to the list, so item order counts.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import kotlinx.serialization.Serializable

@Serializable
class TopWord(
    val topWords: List<TopWordItem>,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is TopWord) return false
        return topWords == other.topWords
    }

    override fun hashCode(): Int {
        return topWords.hashCode()
    }

    override fun toString(): String {
        return "TopWord(topWords=$topWords)"
    }

}
