package com.zenlelix.rocket.traceroute.signal

/**
 * Receives the cellular signal strength (dBm) that CellSignalListener reads; 0 when there is none.
 */
interface CallBackInterface {
    fun setSignalStrength(strength: Int)
}
