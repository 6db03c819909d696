// Host stand-in for the device launch and the JavaScript side: launches the app under Robolectric and plays a session file.
package com.facebook.react

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Rect
import android.media.ImageReader
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.InsetsSource
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.WindowManagerGlobal
import android.view.animation.PathInterpolator
import android.widget.TextView
import com.facebook.react.bridge.*
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSurfaceView
import standin.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [SessionPlayer.LiveSurfaceView::class])
class SessionPlayer {
  /** A SurfaceView's holder as the compositor fills it: the surface it was given and its frame. */
  @Implements(SurfaceView::class)
  class LiveSurfaceView : ShadowSurfaceView() {
    class Holder : FakeSurfaceHolder() {
      var reader: ImageReader? = null
      var givenSurface: Surface? = null
      val frame = Rect()
      override fun getSurface() = givenSurface
      override fun getSurfaceFrame() = frame
    }
    private val live = Holder()
    /**
     * The holder has no surface until a surface step gives one, whereas Android creates it once
     * the view is attached to a visible window.
     */
    @Implementation override fun getHolder(): SurfaceHolder = live
  }

  private val app by lazy { RuntimeEnvironment.getApplication() }
  private val density get() = app.resources.displayMetrics.density
  private val activities = ArrayList<ActivityController<out Activity>>()
  private val stopped = HashSet<ActivityController<out Activity>>()
  private val services = HashMap<String, ServiceController<out Service>>()
  private val views = HashMap<Int, View>()
  private val managers = HashMap<Int, ViewManager<View, *>>()
  private val pending = ArrayList<Pair<String, PromiseImpl>>()
  private val pointers = LinkedHashMap<Int, FloatArray>()
  private val asked = ArrayList<Pair<Activity, Intent>>()
  private var downTime = 0L
  private var logsSeen = 0
  private var step = 0
  @Volatile private var toneHz = 0.0
  @Volatile private var ended = false

  private val steps: Map<String, (JSONObject) -> Unit> = mapOf(
      "call" to ::call, "mount" to ::mount, "update" to ::update, "unmount" to ::unmount, "command" to ::command,
      "touch" to ::touch, "scroll" to ::scroll, "wait" to { s -> pass(s.getLong("wait")) },
      "engine" to { s -> engine("InkEngineEvents", "onEngineEvent", s.getString("engine"), s.get("json").toString()) },
      "thumbnail" to { s -> engine("InkThumbnailCache", "onThumbnailRgba", s.getInt("thumbnail"), *solid(s)) },
      "brushPreview" to { s -> engine("InkThumbnailCache", "onBrushPreviewRgba", s.getString("brushPreview"), *solid(s)) },
      "image" to { s -> engine("InkHostImages", "requestImage", File(s.getString("image")).absolutePath) },
      "tone" to { s -> toneHz = s.getDouble("tone"); say("tone ${toneHz}Hz") },
      "start" to { s -> launch(intent(s.getJSONObject("start"))) },
      "broadcast" to ::broadcast, "notifications" to { _ -> notifications() },
      "notificationAction" to ::notificationAction, "fullScreenIntent" to ::fullScreenIntent,
      "tap" to ::tap, "screenshot" to ::screenshot, "result" to ::result, "surface" to ::surface,
      "keyboard" to ::keyboard, "configuration" to ::configuration,
      "grant" to { s -> s.getJSONArray("grant").let { a -> shadowOf(app).grantPermissions(*Array(a.length()) { a.getString(it) }) }; say("granted") })

  @Test
  fun play() {
    AndroidKeyStoreProvider.install()
    JsSide.listener = JsSide.Listener { println(it) }
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    ShadowAudioRecord.setSourceProvider { rec -> mic(rec.sampleRate) }
    launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    val host = (app as ReactApplication).reactHost
    println("launched ${app.javaClass.simpleName}, ${activities.last().get().javaClass.simpleName}; modules " +
        host.currentReactContext!!.nativeModules.map { it.name })
    settle()
    val file = File(System.getProperty("session") ?: "examples/session.jsonl")
    for (line in file.readLines()) {
      if (line.isBlank()) continue
      step++
      try {
        val s = JSONObject(line.replace("{files}", app.filesDir.path).replace("{cache}", app.cacheDir.path))
        val kind = s.keys().asSequence().firstOrNull { it in steps } ?: error("no step kind in $line")
        steps.getValue(kind)(s)
        settle()
      } catch (t: Throwable) {
        val c = if (t is InvocationTargetException) t.cause else t
        println("$step cannot play: $c")
        runCatching { settle() }
      }
    }
    pending.filter { !it.second.isSettled }.forEach { println("${it.first} pending") }
    println("session done: $step steps")
    ended = true
    JsSide.listener = null
  }

  private fun say(s: String) = println("$step $s")

  private fun show(v: Any?): String {
    val s = when (v) {
      is String -> JSONObject.quote(v)
      is Map<*, *> -> JSONObject(v).toString()
      is List<*> -> JSONArray(v).toString()
      else -> v.toString()
    }.replace("\\/", "/")
    return if (s.length > 600) s.take(600) + "...(${s.length} chars)" else s
  }

  /** A JSON value as the bridge hands it over: numbers as double, objects and arrays as readable ones. */
  private fun bridge(v: Any?): Any? = when (v) {
    null, JSONObject.NULL -> null
    is Number -> v.toDouble()
    is JSONObject -> JavaOnlyMap().also { m ->
      for (k in v.keys()) when (val x = bridge(v.get(k))) {
        null -> m.putNull(k); is Boolean -> m.putBoolean(k, x); is Double -> m.putDouble(k, x)
        is ReadableMap -> m.putMap(k, x); is ReadableArray -> m.putArray(k, x); else -> m.putString(k, x.toString())
      }
    }
    is JSONArray -> JavaOnlyArray().also { a ->
      for (i in 0 until v.length()) when (val x = bridge(v.get(i))) {
        null -> a.pushNull(); is Boolean -> a.pushBoolean(x); is Double -> a.pushDouble(x)
        is ReadableMap -> a.pushMap(x); is ReadableArray -> a.pushArray(x); else -> a.pushString(x.toString())
      }
    }
    else -> v
  }

  private fun arg(type: Class<*>, v: Any?): Any? = when (type) {
    Int::class.javaPrimitiveType, Int::class.javaObjectType -> (v as Double?)?.toInt()
    Float::class.javaPrimitiveType, Float::class.javaObjectType -> (v as Double?)?.toFloat()
    Long::class.javaPrimitiveType, Long::class.javaObjectType -> (v as Double?)?.toLong()
    Dynamic::class.java -> DynamicFromObject(v)
    else -> v
  }

  private fun call(s: JSONObject) {
    val name = s.getString("call")
    val module = (app as ReactApplication).reactHost.currentReactContext!!.getNativeModule(name.substringBefore('.'))
        ?: error("no module ${name.substringBefore('.')}")
    val args = s.optJSONArray("args") ?: JSONArray()
    val m = module.javaClass.methods.firstOrNull {
      it.name == name.substringAfter('.') && it.isAnnotationPresent(ReactMethod::class.java) &&
          it.parameterCount - (if (it.parameterTypes.lastOrNull() == Promise::class.java) 1 else 0) == args.length()
    } ?: error("no method $name/${args.length()}")
    val types = m.parameterTypes
    val a = Array(types.size) { i -> if (i < args.length()) arg(types[i], bridge(args.get(i))) else null }
    if (types.lastOrNull() == Promise::class.java) {
      val tag = "$step $name"
      val p = PromiseImpl { p ->
        println(if (p.isRejected) "$tag rejected ${p.code}: ${p.message}" else "$tag resolved ${show(p.value)}")
      }
      pending += tag to p
      a[types.size - 1] = p
      m.invoke(module, *a)
    } else {
      val r = m.invoke(module, *a)
      say("$name -> ${if (m.returnType == Void.TYPE) "ok" else show(r)}")
    }
  }

  private fun props(s: JSONObject): Map<String, Any?> =
      s.optJSONObject("props")?.let { p -> p.keys().asSequence().associateWith { bridge(p.get(it)) } } ?: emptyMap()

  private fun view(tag: Int) = views[tag] ?: error("no view $tag")

  @Suppress("UNCHECKED_CAST")
  private fun mount(s: JSONObject) {
    val name = s.getString("mount")
    val vm = (app as ReactApplication).reactHost.getViewManager(name) as ViewManager<View, *>? ?: error("no view manager $name")
    val tag = s.getInt("tag")
    val root = activities.map { it.get() }.filterIsInstance<ReactActivity>().last().reactActivityDelegate.reactRootView
    val v = vm.createView(tag, ThemedReactContext((app as ReactApplication).reactHost.currentReactContext!!, root.context, ReactRootView.ROOT_TAG))
    views[tag] = v
    managers[tag] = vm
    vm.updateProperties(v, props(s))
    val parent = s.opt("parent")
    val index = s.optInt("index", -1)
    if (parent is Int) {
      val pv = view(parent) as ViewGroup
      val pm = managers[parent]
      if (pm is ViewGroupManager<*>) (pm as ViewGroupManager<ViewGroup>).addView(pv, v, if (index < 0) pv.childCount else index)
      else pv.addView(v, index)
    } else root.addView(v, index)
    frame(v, s.optJSONArray("frame"))
    say("mounted $name #$tag in ${parent ?: "root"}")
  }

  private fun frame(v: View, f: JSONArray?) {
    if (f == null) return
    val d = density
    val l = Math.round(f.getDouble(0) * d).toInt()
    val t = Math.round(f.getDouble(1) * d).toInt()
    val r = Math.round((f.getDouble(0) + f.getDouble(2)) * d).toInt()
    val b = Math.round((f.getDouble(1) + f.getDouble(3)) * d).toInt()
    v.measure(View.MeasureSpec.makeMeasureSpec(r - l, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(b - t, View.MeasureSpec.EXACTLY))
    v.layout(l, t, r, b)
  }

  private fun update(s: JSONObject) {
    val tag = s.getInt("update")
    managers[tag]!!.updateProperties(view(tag), props(s))
    frame(view(tag), s.optJSONArray("frame"))
    say("updated #$tag")
  }

  @Suppress("UNCHECKED_CAST")
  private fun unmount(s: JSONObject) {
    val v = view(s.getInt("unmount"))
    val parent = v.parent as ViewGroup?
    val pm = parent?.let { if (views[it.id] === it) managers[it.id] else null }
    if (pm is ViewGroupManager<*>) (pm as ViewGroupManager<ViewGroup>).removeViewAt(parent, parent.indexOfChild(v))
    else parent?.removeView(v)
    for (tag in views.keys.toList()) {
      var p: Any? = views[tag]
      while (p is View && p !== v) p = p.parent
      if (p === v) managers.remove(tag)!!.onDropViewInstance(views.remove(tag)!!)
    }
    say("unmounted #${s.getInt("unmount")}")
  }

  private fun command(s: JSONObject) {
    val tag = s.getInt("command")
    managers[tag]!!.receiveCommand(view(tag), s.getString("name"), bridge(s.optJSONArray("args") ?: JSONArray()) as ReadableArray)
    say("command #$tag ${s.getString("name")}")
  }

  /** Window coordinates of a point given in dp within the view. */
  private fun at(v: View, s: JSONObject): FloatArray {
    val loc = IntArray(2).also { v.getLocationInWindow(it) }
    return floatArrayOf(loc[0] + s.optDouble("x", 0.0).toFloat() * density, loc[1] + s.optDouble("y", 0.0).toFloat() * density)
  }

  private fun motion(action: Int, ids: List<Int>, pts: List<FloatArray>, s: JSONObject, axes: Map<Int, Float> = emptyMap()): MotionEvent {
    val (tool, source) = when (s.optString("tool")) {
      "stylus" -> MotionEvent.TOOL_TYPE_STYLUS to InputDevice.SOURCE_STYLUS
      "mouse" -> MotionEvent.TOOL_TYPE_MOUSE to InputDevice.SOURCE_MOUSE
      else -> MotionEvent.TOOL_TYPE_FINGER to InputDevice.SOURCE_TOUCHSCREEN
    }
    val props = Array(ids.size) { MotionEvent.PointerProperties().apply { id = ids[it]; toolType = tool } }
    val coords = Array(ids.size) {
      MotionEvent.PointerCoords().apply { x = pts[it][0]; y = pts[it][1]; pressure = 1f; size = 1f; axes.forEach { (k, a) -> setAxisValue(k, a) } }
    }
    return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, ids.size, props, coords, 0,
        s.optInt("buttons"), 1f, 1f, 0, 0, source, 0)
  }

  private fun touch(s: JSONObject) {
    val v = view(s.getInt("touch"))
    val id = s.optInt("id")
    val kind = s.getString("action")
    if (pointers.isEmpty()) downTime = SystemClock.uptimeMillis()
    if (kind != "cancel" && (kind == "down" || s.has("x"))) pointers[id] = at(v, s)
    val index = pointers.keys.indexOf(id) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
    val action = when (kind) {
      "down" -> if (pointers.size == 1) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_POINTER_DOWN or index
      "move" -> MotionEvent.ACTION_MOVE
      "up" -> if (pointers.size == 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_POINTER_UP or index
      "cancel" -> MotionEvent.ACTION_CANCEL
      else -> error("no touch action $kind")
    }
    val ev = motion(action, pointers.keys.toList(), pointers.values.toList(), s)
    val handled = v.rootView.dispatchTouchEvent(ev)
    ev.recycle()
    if (kind == "up") pointers.remove(id)
    if (kind == "cancel") pointers.clear()
    say("touch $kind #${s.getInt("touch")} pointer $id${if (handled) "" else " (not handled)"}")
  }

  private fun scroll(s: JSONObject) {
    val v = view(s.getInt("scroll"))
    val mouse = JSONObject(s.toString()).put("tool", "mouse")
    val ev = motion(MotionEvent.ACTION_SCROLL, listOf(0), listOf(at(v, s)), mouse,
        mapOf(MotionEvent.AXIS_VSCROLL to s.optDouble("v", 0.0).toFloat(), MotionEvent.AXIS_HSCROLL to s.optDouble("h", 0.0).toFloat()))
    val handled = v.rootView.dispatchGenericMotionEvent(ev)
    ev.recycle()
    say("scroll #${s.getInt("scroll")}${if (handled) "" else " (not handled)"}")
  }

  /** Time passes frame by frame, for worker threads too. */
  private fun pass(ms: Long) {
    var left = ms
    while (left > 0) {
      val d = minOf(left, 16L)
      Thread.sleep(d)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
      left -= d
      settle()
    }
    say("waited ${ms}ms")
  }

  private fun engine(cls: String, name: String, vararg a: Any?) {
    val m = Class.forName("inv.futuresolutions.ink.$cls").methods.first { it.name == name && it.parameterCount == a.size }
    m.invoke(null, *a)
    say("engine $cls.$name(${a.take(3).joinToString { show(it) }})")
  }

  /** The compositor gives a SurfaceView its surface (size in px) or ends it, calling the holder's callbacks as it does. */
  private fun surface(s: JSONObject) {
    val tag = s.getInt("surface")
    val h = (view(tag) as SurfaceView).holder as LiveSurfaceView.Holder
    if (s.optBoolean("destroyed")) {
      h.callbacks.toList().forEach { it.surfaceDestroyed(h) }
      h.reader?.close()
      return say("surface #$tag destroyed")
    }
    val (w, ht) = s.getJSONArray("size").let { it.getInt(0) to it.getInt(1) }
    val created = h.givenSurface?.isValid != true
    if (created) h.reader = ImageReader.newInstance(w, ht, h.requestedFormat, 2).also { h.givenSurface = it.surface }
    h.frame.set(0, 0, w, ht)
    if (created) h.callbacks.toList().forEach { it.surfaceCreated(h) }
    h.callbacks.toList().forEach { it.surfaceChanged(h, h.requestedFormat, w, ht) }
    say("surface #$tag ${if (created) "created" else "changed"} ${w}x$ht")
  }

  /** Width, height and the RGBA bytes of one solid colour. */
  private fun solid(s: JSONObject): Array<Any> {
    val w = s.getJSONArray("size").getInt(0)
    val h = s.getJSONArray("size").getInt(1)
    val c = Color.parseColor(s.optString("color", "#000000"))
    val px = byteArrayOf(Color.red(c).toByte(), Color.green(c).toByte(), Color.blue(c).toByte(), Color.alpha(c).toByte())
    return arrayOf(w, h, ByteArray(w * h * 4) { px[it % 4] })
  }

  /** The microphone: a sine of the current tone, or silence, paced as a device would be. */
  private fun mic(rate: Int) = object : ShadowAudioRecord.AudioRecordSource {
    var phase = 0.0
    override fun readInShortArray(buf: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
      if (ended) return -1
      // A blocking read sleeps for the span of its samples; a non-blocking read here also returns
      // all of them at once, where a device returns only what it has recorded so far.
      if (blocking) Thread.sleep(size * 1000L / rate)
      for (i in 0 until size) {
        buf[off + i] = (Math.sin(phase) * 8000 * (if (toneHz > 0) 1 else 0)).toInt().toShort()
        phase += 2 * Math.PI * toneHz / rate
      }
      return size
    }
  }

  private fun intent(o: JSONObject) = Intent(o.optString("action").ifEmpty { null }).apply {
    o.optString("class").ifEmpty { null }?.let { setClassName(app, if (it.startsWith(".")) app.packageName + it else it) }
    o.optString("data").ifEmpty { null }?.let { data = Uri.parse(it) }
    o.optJSONObject("extras")?.let { e ->
      for (k in e.keys()) when (val v = e.get(k)) {
        is Boolean -> putExtra(k, v); is Int -> putExtra(k, v); is Long -> putExtra(k, v); is Double -> putExtra(k, v)
        else -> putExtra(k, v.toString())
      }
    }
  }

  /** The system starts an activity: a live single-task one comes to the front with the intent, else a new one. */
  @Suppress("UNCHECKED_CAST")
  private fun launch(intent: Intent) {
    val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: error("no activity for $intent")
    val live = activities.lastOrNull { it.get().javaClass.name == info.name && !it.get().isFinishing }
    // Any launch mode but standard reuses the live instance and finishes those above it, as
    // singleTask would; on Android singleTop reuses it only when it is on top, and the intent's
    // flags are ignored here.
    if (live != null && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
      activities.drop(activities.indexOf(live) + 1).forEach { it.get().finish() }
      toFront(live)
      live.newIntent(intent)
      say("activity ${info.name.substringAfterLast('.')} new intent")
      return
    }
    activities.lastOrNull()?.let(::toBack)
    val cls = Class.forName(info.name) as Class<Activity>
    activities += Robolectric.buildActivity(cls, intent).setup()
    say("activity ${cls.simpleName} started")
  }

  /** The user ends the other app that was asked for a result: the files chosen (as it hands them on), or a cancel. */
  private fun result(s: JSONObject) {
    val r = s.getJSONObject("result")
    val (asker, request) = asked.removeLastOrNull() ?: error("no activity waits for a result")
    val u = r.optJSONArray("uris") ?: JSONArray()
    val uris = List(u.length()) { Uri.parse(u.getString(it)) }
    val data = if (uris.isEmpty()) null else Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION).apply {
      if (uris.size == 1) data = uris[0]
      else clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }
    shadowOf(asker).receiveResult(request, r.getInt("code"), data)
    say("result ${r.getInt("code")} for ${request.action}")
  }

  private fun toBack(c: ActivityController<out Activity>) { if (stopped.add(c)) c.pause().stop() }

  private fun toFront(c: ActivityController<out Activity>) { if (stopped.remove(c)) c.restart().resume() }

  /** What the system does between steps: runs due work, starts what was started, closes what finished. */
  private fun settle() {
    shadowOf(Looper.getMainLooper()).idle()
    val sa = shadowOf(app)
    while (true) {
      val i = sa.nextStartedActivity ?: break
      val asker = activities.last().get()
      val forResult = shadowOf(asker).nextStartedActivityForResult
      if (app.packageManager.resolveActivity(i, 0) != null) { launch(i); continue }
      // Another app's (a picker, a viewer, a chooser): its part is the user's; a request waits for a result step.
      if (forResult.requestCode >= 0) asked += asker to i
      val t = if (i.action == Intent.ACTION_CHOOSER) i.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!! else i
      say("asked another app: ${if (t !== i) "chooser for " else ""}${t.action} ${t.type} ${t.data ?: t.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)}")
    }
    while (true) {
      val i = sa.nextStartedService ?: break
      val name = app.packageManager.resolveService(i, 0)?.serviceInfo?.name ?: continue
      @Suppress("UNCHECKED_CAST")
      val c = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, i).create() }
      // The start id is the count of known services, so repeated starts of one service get the
      // same id, where Android gives each start a new one.
      c.withIntent(i).startCommand(0, services.size)
      say("service ${name.substringAfterLast('.')} started")
    }
    while (true) {
      val i = sa.nextStoppedService ?: break
      // Destroys the service at once; on Android a service that still has clients bound with
      // BIND_AUTO_CREATE lives until they unbind.
      app.packageManager.resolveService(i, 0)?.serviceInfo?.name?.let { services.remove(it)?.destroy() }
    }
    for (c in activities.filter { it.get().isFinishing }) {
      activities.remove(c)
      if (!stopped.remove(c)) c.pause().stop()
      c.destroy()
      say("activity ${c.get().javaClass.simpleName} finished")
    }
    activities.lastOrNull()?.let(::toFront)
    val logs = ShadowLog.getLogs()
    for (i in logsSeen until logs.size) {
      val l = logs[i]
      if (l.tag == "ReactNativeInk" || l.type >= android.util.Log.ERROR) println("log ${l.tag}: ${l.msg}${l.throwable?.let { " ($it)" } ?: ""}")
    }
    logsSeen = logs.size
  }

  private fun broadcast(s: JSONObject) {
    val i = intent(s.getJSONObject("broadcast"))
    if (i.component != null && shadowOf(app).getReceiversForIntent(i).isEmpty()) {
      val r = app.packageManager.queryBroadcastReceivers(i, 0).firstOrNull() ?: error("no receiver for $i")
      (Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance() as android.content.BroadcastReceiver).onReceive(app, i)
    } else app.sendBroadcast(i)
    say("broadcast $i")
  }

  private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.reversed()

  private fun notifications() {
    val all = posted()
    say("notifications: ${all.size}")
    for (sbn in all) {
      val x = sbn.notification.extras
      println("notification ${sbn.id} [${sbn.notification.channelId}] ${x.getCharSequence(Notification.EXTRA_TITLE)} | " +
          "${x.getCharSequence(Notification.EXTRA_TEXT)} actions=${sbn.notification.actions?.map { it.title } ?: "[]"}" +
          (if (sbn.notification.fullScreenIntent != null) " fullScreen" else ""))
    }
  }

  private fun notificationAction(s: JSONObject) {
    val title = s.getString("notificationAction")
    val a = posted().filter { !s.has("id") || it.id == s.getInt("id") }
        .flatMap { it.notification.actions?.toList() ?: emptyList() }.firstOrNull { it.title.toString() == title }
        ?: error("no posted action $title")
    a.actionIntent.send()
    say("sent action $title")
  }

  private fun fullScreenIntent(s: JSONObject) {
    val id = s.opt("fullScreenIntent") as? Int
    val n = posted().firstOrNull { (id == null || it.id == id) && it.notification.fullScreenIntent != null }
        ?: error("no posted full-screen intent")
    // Sent only when a step asks; Android may launch it as soon as the notification is posted
    // while the device is locked.
    n.notification.fullScreenIntent.send()
    say("sent full-screen intent of ${n.id}")
  }

  @Suppress("UNCHECKED_CAST")
  private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { g ->
    (WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<View>).toList()
  }.filter { it.isShown }

  private fun find(v: View, t: String): View? {
    if (v.isShown && ((v is TextView && v.text.toString() == t) || v.contentDescription?.toString() == t)) return v
    if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i), t)?.let { return it }
    return null
  }

  /** The screen shows what the last frame drew: one frame passes first. */
  private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))

  private fun tap(s: JSONObject) {
    frame()
    val t = s.getString("tap")
    val v = windows().asReversed().firstNotNullOfOrNull { find(it, t) } ?: error("nothing shows \"$t\"")
    val p = at(v, JSONObject().put("x", v.width / 2f / density).put("y", v.height / 2f / density))
    downTime = SystemClock.uptimeMillis()
    for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      val ev = motion(a, listOf(0), listOf(p), s)
      v.rootView.dispatchTouchEvent(ev)
      ev.recycle()
      if (a == MotionEvent.ACTION_DOWN) frame()
    }
    say("tapped \"$t\"")
  }

  /**
   * The IME opens or closes (dp, 0 hides) as InsetsController animates it: the window's insets state takes the end
   * state, then prepare, the end state's insets applied, start, progress each frame, end.
   */
  private fun keyboard(s: JSONObject) {
    val decor = activities.last().get().window.decorView
    val ime = WindowInsets.Type.ime()
    val from = decor.rootWindowInsets.getInsets(ime).bottom
    val to = Math.round(s.getDouble("keyboard") * density).toInt()
    val dm = app.resources.displayMetrics
    val src = decor.viewRootImpl.insetsController.state.getOrCreateSource(InsetsSource.ID_IME, ime).setVisible(to > 0)
    if (to > 0) src.setFrame(0, dm.heightPixels - to, dm.widthPixels, dm.heightPixels)
    val anim = WindowInsetsAnimation(ime, PathInterpolator(0.2f, 0f, 0f, 1f), 285)
    decor.dispatchWindowInsetsAnimationPrepare(anim)
    decor.requestApplyInsets()
    frame()
    decor.dispatchWindowInsetsAnimationStart(anim, WindowInsetsAnimation.Bounds(Insets.NONE, Insets.of(0, 0, 0, maxOf(from, to))))
    var t = 0L
    while (t < anim.durationMillis) {
      frame()
      t += 16
      anim.fraction = minOf(1f, t / anim.durationMillis.toFloat())
      val px = Math.round(from + (to - from) * anim.interpolatedFraction)
      decor.dispatchWindowInsetsAnimationProgress(WindowInsets.Builder(decor.rootWindowInsets)
          .setInsets(ime, Insets.of(0, 0, 0, px)).setVisible(ime, true).build(), listOf(anim))
    }
    decor.dispatchWindowInsetsAnimationEnd(anim)
    say("keyboard ${from / density}dp -> ${to / density}dp in ${t}ms")
  }

  /** The configuration changes: the application hears it, then activities that don't handle it are recreated. */
  private fun configuration(s: JSONObject) {
    val o = s.getJSONObject("configuration")
    if (o.has("night")) RuntimeEnvironment.setQualifiers(if (o.getBoolean("night")) "+night" else "+notnight")
    if (o.has("orientation")) RuntimeEnvironment.setQualifiers(if (o.getString("orientation") == "landscape") "+land" else "+port")
    val config = Configuration(app.resources.configuration)
    val was = activities.map { it.get() }
    app.onConfigurationChanged(config)
    // Stopped activities get no change, not even when they return to the front, where Android
    // would relaunch them then with the new configuration.
    activities.filter { it !in stopped }.forEach { it.configurationChange(config).visible() }
    say("configuration $o, recreated ${activities.filter { it.get() !in was }.map { it.get().javaClass.simpleName }}")
  }

  /** Each window's surface as the renderer draws it (hardware rendering: RenderEffects too), composed on the screen. */
  private fun screenshot(s: JSONObject) {
    frame()
    val dm = app.resources.displayMetrics
    val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    for (w in windows()) {
      if (w.width == 0 || w.height == 0) continue
      val loc = IntArray(2).also { w.getLocationOnScreen(it) }
      val b = Bitmap.createBitmap(w.width, w.height, Bitmap.Config.ARGB_8888)
      PixelCopy.request(w.viewRootImpl.mSurface, b, {}, Handler(Looper.getMainLooper()))
      c.drawBitmap(b, loc[0].toFloat(), loc[1].toFloat(), null)
    }
    val f = File(s.getString("screenshot")).absoluteFile
    f.parentFile?.mkdirs()
    f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    say("screenshot ${s.getString("screenshot")} ${bmp.width}x${bmp.height}")
  }
}
