/*
 * Contract for a periodic job: an identifier, the work to run and its interval.
 */
package com.zenlelix.rocket.stasticslog.c

interface LoopTask {
    fun id(): String
    fun onLoop()
    fun intervalTime(): Long
}
