/*
 * Turns telephony signal-strength updates into one dBm value that is pushed to a
 * CallBackInterface. start stores the context and callback, looks up the TelephonyManager and
 * registers this listener, and stop unregisters it with LISTEN_NONE. Each update reads the current
 * cell list instead of the passed SignalStrength, and reports 0 whenever no value can be produced.
 */
package com.zenlelix.rocket.traceroute.listener

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.zenlelix.rocket.traceroute.signal.CallBackInterface

/**
 * Reports signal strength to a CallBackInterface; setSignalStrength(0) means no reading was
 * available.
 */
class CellSignalListener: PhoneStateListener() {

    private var context: Context? = null
    private var telephonyManager: TelephonyManager? = null
    private var listener: CallBackInterface? = null

    /**
     * Call this before any updates arrive, because onSignalStrengthsChanged reads context,
     * telephonyManager and listener, and only start sets them.
     */
    fun start(context: Context, callback: CallBackInterface) {
        this.context = context
        this.listener = callback
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        listenSignal()
    }

    fun stop() {
        telephonyManager?.listen(this, PhoneStateListener.LISTEN_NONE)
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        super.onSignalStrengthsChanged(signalStrength)
        // On API 23 and up without coarse location, 0 is reported and the cell list is not
        // queried. A null context also lands here, because the null result never equals
        // PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener?.setSignalStrength(0)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // If allCellInfo throws, the error is logged and the list is treated as null, so the
            // listener gets 0.
            val cellInfos = try {
                telephonyManager?.allCellInfo
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val signals = mutableListOf<Int>()
            cellInfos?.forEach {
                // If reading one cell throws, that cell is logged and left out, and the remaining
                // cells are still collected.
                try {
                    val level = when (it) {
                        is CellInfoGsm -> {
                            it.cellSignalStrength.dbm
                        }
                        is CellInfoCdma -> {
                            it.cellSignalStrength.dbm
                        }
                        is CellInfoWcdma -> {
                            it.cellSignalStrength.dbm
                        }
                        is CellInfoLte -> {
                            it.cellSignalStrength.dbm
                        }
                        else -> {
                            1
                        }
                    }
                    signals.add(level)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // After the reverse, the last element is the first cell in the returned list. For
            // example, [-85, -101] becomes [-101, -85], and -85 is reported.
            signals.reverse()
            if (signals.size > 0) {
                listener?.setSignalStrength(signals[signals.size - 1])
            } else {
                listener?.setSignalStrength(0)
            }

        } else {
            listener?.setSignalStrength(0)
        }
    }

    /**
     * With no TelephonyManager, 0 is reported once and nothing is registered.
     */
    fun listenSignal() {
        val manager = telephonyManager
        if (manager == null) {
            listener?.setSignalStrength(0)
            return
        }
        manager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }
}
