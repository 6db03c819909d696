/*
 * Runs the class-ring flow end to end. JavaScript starts a ring, and the ring service posts a
 * notification with a full-screen screen and Join and Cancel actions. JsSide.sent records what
 * reaches JavaScript. The tests check the started and stopped events, the answer and decline
 * actions, and the pending join that JavaScript collects once. They also cover feedback posted to
 * a local HTTP server, actions queued while the React context is inactive, the timeout at endsAt,
 * and the capability report with its settings screens.
 */
package inv.futuresolutions.ink

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.JsSide
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InkRingTest {

  /**
   * Both are getters, so each use asks RuntimeEnvironment for the current application and its
   * notification shadow.
   */
  private val app get() = RuntimeEnvironment.getApplication()
  private val nm get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
  private lateinit var ctx: ReactApplicationContext
  private lateinit var module: InkNotification

  @Before
  fun start() {
    ctx = (app as ReactApplication).reactHost.start()
    module = ctx.getNativeModule("InkNotification") as InkNotification
    // Cleared per test, so the event lists below hold only this test's events.
    JsSide.sent.clear()
  }

  /**
   * Reads the value at once, so it only suits module calls that settle before they return.
   */
  private fun call(m: (Promise) -> Unit): Any? = PromiseImpl(null).also { m(it) }.value

  private fun events(name: String, key: String) =
    JsSide.sent.filter { it.name == name }.map { (it.payload as ReadableMap).getString(key) }

  /** JavaScript starts a ring; the system runs the service it asked for. */
  private fun ring(extra: String): Notification {
    assertEquals(true, call { module.startRing("""{"ringId":"r1","title":"Algebra","body":"Chapter 4","hostName":"Ms Lee",$extra}""", it) })
    // Robolectric does not run started services by itself, so this builds the service startRing
    // asked for and delivers its start command.
    Robolectric.buildService(InkRingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    return nm.allNotifications.single()
  }

  /** The full-screen ring, as the system shows it from the notification. */
  private fun ringScreen(n: Notification): InkRingActivity {
    n.fullScreenIntent.send()
    return Robolectric.buildActivity(InkRingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
  }

  /**
   * Flattens a view tree depth-first, with each parent before its children.
   */
  private fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

  private fun texts(a: InkRingActivity) = views(a.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

  private fun tap(a: InkRingActivity, label: String) =
    views(a.window.decorView).filterIsInstance<TextView>().single { it.text == label }.performClick()

  @Test
  fun ringShowsAndJoinRecordsStopsOpensTheAppAndAnswers() {
    val n = ring(""""link":"https://class.invalid/r1","ink_ttl":"60"""")
    assertEquals("ink-class-ring-v2", n.channelId)
    assertEquals(listOf("Join", "Cancel"), n.actions.map { it.title.toString() })
    assertEquals(listOf("started"), events("InkRingEvent", "event"))
    // The screen, opened later than the ring, counts to the end the ring started with.
    val handed = shadowOf(n.fullScreenIntent).savedIntent.getStringExtra("ink_ring_data")
    val end = InkRingData.fromJson(handed)!!.endsAtMs
    // After a 1.1 s pause, parsing the same data again gives the same end, so the end is fixed in
    // the data rather than worked out at parse time.
    Thread.sleep(1100)
    assertEquals(end, InkRingData.fromJson(handed)!!.endsAtMs)
    val screen = ringScreen(n)
    assertTrue(texts(screen).containsAll(listOf("Algebra", "Chapter 4", "Ringing from Ms Lee")))
    assertTrue(texts(screen).any { it.matches(Regex("Rings for \\d+s")) })

    tap(screen, "JOIN CLASS")
    // The join is handed over once: the first take returns it as JSON, and the second returns
    // null.
    assertEquals("r1", JSONObject(call(module::takePendingJoin) as String).getString("ringId"))
    assertEquals(null, call(module::takePendingJoin))
    assertTrue(nm.allNotifications.isEmpty())
    assertEquals(listOf("started", "stopped"), events("InkRingEvent", "event"))
    assertEquals(listOf("answer"), events("InkNotificationAction", "action"))
    // Joining opens the app with the ring's link as the intent data and the ring itself as JSON in
    // the ink_ring extra.
    val open = shadowOf(app).nextStartedActivity
    assertEquals("https://class.invalid/r1", open.dataString)
    assertEquals("r1", JSONObject(open.getStringExtra("ink_ring")!!).getString("ringId"))
    assertTrue(screen.isFinishing)

    // The notification's Join action joins without showing the ring.
    ring(""""userId":"u2"""").actions[0].actionIntent.send()
    // The activity this action starts is already finishing after create, and the answer count
    // rises to two.
    assertTrue(Robolectric.buildActivity(InkRingActivity::class.java, shadowOf(app).nextStartedActivity).create().get().isFinishing)
    assertTrue(nm.allNotifications.isEmpty())
    assertEquals(listOf("answer", "answer"), events("InkNotificationAction", "action"))
  }

  @Test
  fun cancelAndTheCancelActionStopTheRingPostFeedbackAndDecline() {
    val posted = LinkedBlockingQueue<String>()
    // Port 0 takes a free port. The handler queues each request body and answers 204 with -1,
    // meaning no response body.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/fb") { ex ->
      posted.add(ex.requestBody.readBytes().decodeToString())
      ex.sendResponseHeaders(204, -1)
      ex.close()
    }
    server.start()
    val fb = """"fbUrl":"http://127.0.0.1:${server.address.port}/fb","fbToken":"tk","userId":"u1""""
    try {
      tap(ringScreen(ring(fb)), "CANCEL")
      assertTrue(nm.allNotifications.isEmpty())
      // Feedback is posted off the test thread, so the body is polled for up to 20 s.
      assertEquals("cancelled", JSONObject(posted.poll(20, TimeUnit.SECONDS)!!).getString("status"))
      assertEquals(listOf("decline"), events("InkNotificationAction", "action"))

      // The notification's Cancel action, while JavaScript isn't there: the decline waits in the queue.
      val n = ring(fb)
      // With the context inactive, the decline still cancels the ring and posts feedback, but the
      // event list keeps a single decline, and the second waits for takeQueuedActions.
      ctx.setActive(false)
      n.actions[1].actionIntent.send()
      // Runs the main-thread work the action's intent started before the context turns active
      // again.
      shadowOf(Looper.getMainLooper()).idle()
      ctx.setActive(true)
      assertTrue(nm.allNotifications.isEmpty())
      assertEquals("cancelled", JSONObject(posted.poll(20, TimeUnit.SECONDS)!!).getString("status"))
      assertEquals(listOf("decline"), events("InkNotificationAction", "action"))
      val queued = call(module::takeQueuedActions) as com.facebook.react.bridge.ReadableArray
      assertEquals("decline", queued.getMap(0).getString("action"))
      assertEquals(1, queued.size())
    } finally {
      server.stop(0)
    }
  }

  @Test
  fun ringEndsByItselfAtEndsAt() {
    // endsAt is written in UTC with a trailing Z, 3 s ahead, so idling the main looper for 4 s
    // passes it.
    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    ring(""""endsAt":"${fmt.format(Date(System.currentTimeMillis() + 3000))}Z"""")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    assertTrue(nm.allNotifications.isEmpty())
    assertEquals(listOf("started", "stopped"), events("InkRingEvent", "event"))
    // Only the stopped event carries a reason, and here it is timeout.
    assertEquals(listOf(null, "timeout"), events("InkRingEvent", "reason"))
  }

  @Test
  fun capabilitiesAnswerAndEachSettingOpens() {
    val caps = call(module::getCapabilities) as ReadableMap
    assertEquals(35, caps.getInt("sdk"))
    // Every kind the settings loop opens must also be a key in the report.
    for (k in listOf("notifications", "fullScreen", "dnd", "channel", "overlay")) assertTrue(caps.hasKey(k))
    for ((kind, action) in listOf(
      "dnd" to Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
      "overlay" to Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
      "fullScreen" to Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
      "channel" to Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS,
      "notifications" to Settings.ACTION_APP_NOTIFICATION_SETTINGS,
    )) {
      assertEquals(true, call { module.openCapabilitySetting(kind, it) })
      val i: Intent = shadowOf(app).nextStartedActivity
      // The kind doubles as the assertion message, so a failure names the setting that opened the
      // wrong screen.
      assertEquals(kind, action, i.action)
    }
  }
}
