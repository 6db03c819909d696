package inv.futuresolutions.ink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles the ring notification's cancel action by cancelling the ring described in the intent.
 */
class InkRingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val data = InkRingData.fromJson(intent.getStringExtra("ink_ring_data")) ?: return
        when (intent.action) {
            ACTION_CANCEL -> InkRing.cancel(context, data)
        }
    }

    companion object {
        const val ACTION_CANCEL = "inv.futuresolutions.ink.RING_CANCEL"
    }
}
