/*
 * Contract for values that decide whether another, possibly null, Matchable matches them.
 */
package com.zenlelix.rocket.commonlibrary.bean

interface Matchable {

    fun matches(other: Matchable?): Boolean
}
