package inv.futuresolutions.ink

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Hands a ring action ("answer", "decline") to JavaScript, or queues it while JavaScript isn't there. */
object InkNotificationActionReceiver {

    private const val PREFS = "ink_ring"
    private const val QUEUE = "actions"

    /** The module that delivers to JavaScript, set while it lives. */
    @Volatile
    var module: InkNotification? = null

    fun deliverOrQueue(context: Context, action: String, json: String) {
        if (module?.emitAction(action, json) == true) return
        synchronized(this) {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val queue = JSONArray(prefs.getString(QUEUE, "[]"))
            queue.put(JSONObject().put("action", action).put("data", json))
            prefs.edit().putString(QUEUE, queue.toString()).apply()
        }
    }

    /** The queued actions, oldest first, as `[{action, data}]`; the queue is emptied. */
    fun takeQueued(context: Context): JSONArray = synchronized(this) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val queue = JSONArray(prefs.getString(QUEUE, "[]"))
        prefs.edit().remove(QUEUE).apply()
        queue
    }
}
