/*
 * Broadcast receiver that accepts any delivered intent and does nothing with it.
 */
package con.zenlelix.rocket.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class VivoPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
