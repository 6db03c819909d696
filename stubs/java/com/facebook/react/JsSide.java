// Host part of the React Native stand-in: the JavaScript side, where every event sent to JS arrives.
package com.facebook.react;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JsSide {
  private JsSide() {}

  /** One event as JavaScript receives it; tag is -1 for a device event. */
  public static final class Sent {
    public final int tag;
    public final String name;
    public final Object payload;

    Sent(int tag, String name, Object payload) { this.tag = tag; this.name = name; this.payload = payload; }

    @Override public String toString() { return (tag < 0 ? "event " : "view " + tag + " ") + name + " " + payload; }
  }

  /** Told of each event when it is sent. */
  public interface Listener { void onSent(Sent event); }

  public static final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());
  public static volatile Listener listener;

  public static void deviceEvent(String name, Object payload) { send(new Sent(-1, name, payload)); }

  public static void viewEvent(int tag, String name, Object payload) { send(new Sent(tag, name, payload)); }

  private static void send(Sent event) {
    sent.add(event);
    Listener l = listener;
    if (l != null) l.onSent(event);
  }
}
