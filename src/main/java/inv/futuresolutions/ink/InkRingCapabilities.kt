package inv.futuresolutions.ink

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Live capability snapshot for the class-ring pipeline. Each key is the green/needs-attention light:
 *
 *  - notifications — app notifications enabled
 *  - fullScreen    — full-screen-intent usable (Android 14+; true below — no gate)
 *  - dnd           — Notification Policy (DND) access granted
 *  - channel       — the ring channel at IMPORTANCE_HIGH (heads-up), or not created yet
 *  - overlay       — draw-over-other-apps
 *  - sdk           — Build.VERSION.SDK_INT
 */
object InkRingCapabilities {

    fun snapshot(context: Context): Map<String, Any> {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val fullScreen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) nm.canUseFullScreenIntent() else true
        val dnd = nm.isNotificationPolicyAccessGranted()
        val overlay = Settings.canDrawOverlays(context)
        val channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.getNotificationChannel(InkRingService.CHANNEL)
                ?.let { it.importance >= NotificationManager.IMPORTANCE_HIGH } ?: true
        } else true
        return mapOf(
            "notifications" to notifications,
            "fullScreen" to fullScreen,
            "dnd" to dnd,
            "channel" to channel,
            "overlay" to overlay,
            "sdk" to Build.VERSION.SDK_INT,
        )
    }

    /**
     * Open a capability's one-tap fix. [kind] is the same key [snapshot] reports. Surfaces that
     * have no dedicated settings screen fall back to app-notification settings.
     * Returns false only if nothing could be opened.
     */
    fun openSetting(context: Context, kind: String): Boolean {
        val intent: Intent = when (kind) {
            "dnd" -> Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            "overlay" -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                .setData(Uri.parse("package:" + context.packageName))
            "fullScreen" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT)
                    .setData(Uri.parse("package:" + context.packageName))
                else appNotificationSettings(context)
            "channel" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, InkRingService.CHANNEL)
                else appNotificationSettings(context)
            else -> appNotificationSettings(context)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            try {
                context.startActivity(appNotificationSettings(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            } catch (_: Exception) { false }
        }
    }

    private fun appNotificationSettings(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        else
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + context.packageName))
}
