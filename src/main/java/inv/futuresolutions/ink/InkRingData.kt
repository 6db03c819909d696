/*
 * Wraps a string map of ring data, reading each field from a primary key, then a fallback key,
 * then a default. The ring end time comes from an ISO `endsAt` or from now plus a TTL, and is
 * fixed once at construction. withEnd writes that end back into the map, json serializes the map,
 * and fromJson rebuilds an instance, returning null on empty or unparseable input.
 */
package inv.futuresolutions.ink

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Thin accessor over the class-ring data map.
 */
class InkRingData(val map: Map<String, String>) {
    val ringId get() = map["ringId"] ?: map["ink_call_id"] ?: ""
    val title get() = map["ink_call_title"] ?: map["title"] ?: "Class"
    val body get() = map["ink_call_text"] ?: map["body"] ?: ""
    val userId get() = map["userId"] ?: ""

    /** Ring-window end, epoch ms, from `endsAt` (ISO, UTC); falls back to now + `ink_ttl` seconds. */
    val endsAtMs: Long = run {
            map["endsAt"]?.takeIf { it.isNotEmpty() }?.let { s ->
                try {
                    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }
                    // Only the first 19 characters are parsed, so fractional seconds and any
                    // trailing zone are ignored. A shorter string throws and falls through to the
                    // TTL.
                    val d = fmt.parse(s.substring(0, 19))
                    if (d != null) return@run d.time
                } catch (_: Exception) { /* fall through */ }
            }
            // A missing or non-numeric `ink_ttl` gives 90 s, so the end is now + 90000 ms.
            val ttl = map["ink_ttl"]?.toLongOrNull() ?: 90L
            System.currentTimeMillis() + ttl * 1000
        }

    val fbToken get() = map["fbToken"] ?: ""
    val fbUrl get() = map["fbUrl"] ?: ""
    val roomCode get() = map["roomCode"] ?: ""
    val link get() = map["link"] ?: ""
    val hostName get() = map["hostName"] ?: ""

    fun json(): String = JSONObject(map).toString()

    /** The same data with [endsAtMs] fixed as `endsAt`, so every later reader keeps this ring window. */
    fun withEnd(): InkRingData {
        // This output parses back to the same second through the 19-character cut, losing only the
        // milliseconds.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return InkRingData(map + ("endsAt" to fmt.format(Date(endsAtMs))))
    }

    companion object {
        fun fromJson(s: String?): InkRingData? {
            if (s.isNullOrEmpty()) return null
            return try {
                val o = JSONObject(s)
                val m = mutableMapOf<String, String>()
                val keys = o.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    // Non-string JSON values, such as numbers, are stored as their string form.
                    m[k] = o.optString(k)
                }
                InkRingData(m)
            } catch (_: Exception) {
                null
            }
        }
    }
}
