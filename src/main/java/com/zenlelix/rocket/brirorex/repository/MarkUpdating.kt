/*
 * Sets the repository's updating flag, which the game-list update callbacks clear again.
 */
package com.zenlelix.rocket.brirorex.repository

private fun markUpdating() {
    BoosterRepository.updating = true
}
