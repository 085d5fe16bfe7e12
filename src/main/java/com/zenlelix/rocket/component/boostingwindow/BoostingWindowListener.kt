/*
 * Declares callbacks for when boosting starts and when it stops; implementers supply both.
 */
package com.zenlelix.rocket.component.boostingwindow

interface BoostingWindowListener {
    fun onBoostingStart()
    fun onBoostingStop()
}
