/*
 * Carries out the two answers to a ring. join records a pending join, calls InkRingService.stop
 * with "joined", delivers an "answer" action and opens the app with the ring JSON. cancel calls
 * stop with "cancelled", posts feedback and delivers "decline".
 */
package inv.futuresolutions.ink

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Join and cancel actions for a ring. */
object InkRing {

    fun join(context: Context, d: InkRingData) {
        InkRingStore.setPendingJoin(context, d.json())
        InkRingService.stop(context, "joined")
        InkNotificationActionReceiver.deliverOrQueue(context, "answer", d.json())
        var launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Without a launcher entry, this falls back to viewing the ring link, limited to this
        // package.
        if (launch == null) {
            launch = Intent(Intent.ACTION_VIEW, Uri.parse(d.link)).setPackage(context.packageName)
        }
        launch.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        launch.putExtra("ink_ring", d.json())
        // A non-empty link replaces the action and data even on the launcher intent, so the app
        // opens on that link.
        if (d.link.isNotEmpty()) {
            launch.action = Intent.ACTION_VIEW
            launch.data = Uri.parse(d.link)
        }
        // A failed launch is ignored, because the join was already recorded and delivered above.
        try { context.startActivity(launch) } catch (e: Exception) {}
    }

    fun cancel(context: Context, d: InkRingData) {
        InkRingService.stop(context, "cancelled")
        InkRingFeedback.post(d, "cancelled")
        InkNotificationActionReceiver.deliverOrQueue(context, "decline", d.json())
    }
}
