package inv.futuresolutions.ink

import android.content.Context

/** The join a ring recorded, kept until the app picks it up. */
object InkRingStore {

    private const val PREFS = "ink_ring"
    private const val PENDING_JOIN = "pendingJoin"

    fun setPendingJoin(context: Context, json: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PENDING_JOIN, json).apply()
    }

    /** The pending join's data, cleared once taken; null when there is none. */
    fun takePendingJoin(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(PENDING_JOIN, null)
        prefs.edit().remove(PENDING_JOIN).apply()
        return json
    }
}
