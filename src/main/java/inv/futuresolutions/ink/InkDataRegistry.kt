package inv.futuresolutions.ink

import java.util.ArrayList
import java.util.HashMap

/**
 * Event-driven shared data store. Producers publish a JSON payload under a
 * name with `set`; subscribers to that name are notified and get the current
 * payload replayed when they subscribe.
 */
object InkDataRegistry {
  /**
   * Called synchronously on the thread that calls set or subscribe.
   */
  interface Subscriber { fun onInkData(json: String) }

  private class Entry(var current: String) {
    val subs = ArrayList<Subscriber>(2)
  }

  private val values = HashMap<String, Entry>()

  /** Latest payload for [name] ("" when nothing has been published yet). */
  fun current(name: String): String = values[name]?.current ?: ""

  /** Publish [json] under [name] and notify subscribers immediately. */
  fun set(name: String, json: String) {
    // A new entry starts with json; the assignment below covers existing entries.
    val e = values.getOrPut(name) { Entry(json) }
    e.current = json
    val snapshot = e.subs.toList() // copy — a subscriber may unsubscribe during delivery
    for (s in snapshot) s.onInkData(json)
  }

  /** Subscribe; replays the current payload immediately. */
  fun subscribe(name: String, sub: Subscriber) {
    // Subscribing before any set creates an entry holding "", which is replayed.
    val e = values.getOrPut(name) { Entry("") }
    // A repeated subscribe adds no second delivery but still replays the payload.
    if (!e.subs.contains(sub)) e.subs.add(sub)
    sub.onInkData(e.current)
  }

  fun unsubscribe(name: String, sub: Subscriber) {
    // The entry stays after the last unsubscribe, so its payload survives for later subscribers.
    values[name]?.subs?.remove(sub)
  }
}
