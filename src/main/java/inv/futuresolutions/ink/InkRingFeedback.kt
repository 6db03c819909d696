package inv.futuresolutions.ink

import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlin.io.use

/**
 * Posts the ring outcome status back to the endpoint carried in the payload (`fbUrl`).
 *
 * Best-effort and silent on all failure. Auth is the opaque token carried in the payload
 * (`fbToken`). Tried up to 3 times with linear backoff; a 2xx, 400 or 401 answer stops the retries.
 */
object InkRingFeedback {

    fun post(data: InkRingData, status: String) {
        val url = data.fbUrl
        if (url.isEmpty()) return
        if (data.fbToken.isEmpty()) return
        if (data.userId.isEmpty()) return

        // Off the caller's thread: the backoff sleeps must not block it.
        thread(name = "ink-ring-feedback") {
            for (round in 1..3) {
                if (attempt(url, status, data)) break
                try {
                    Thread.sleep(round * 1500L) // 1.5s, 3s, 4.5s
                } catch (_: InterruptedException) {
                    break
                }
            }
        }
    }

    /** One POST attempt. Returns true when the call is done with
     * (2xx, or a 400/401 answer that retrying can never change); false asks for another try. */
    private fun attempt(url: String, status: String, data: InkRingData): Boolean {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            val body = JSONObject()
                .put("status", status)
                .put("userId", data.userId)
                .put("token", data.fbToken)
                .toString()
            OutputStreamWriter(conn.outputStream).use { it.write(body) }
            val code = conn.responseCode
            conn.disconnect()
            // A final answer from the endpoint — retrying cannot help.
            code in 200..299 || code == 400 || code == 401
        } catch (e: Exception) {
            false
        }
    }
}
