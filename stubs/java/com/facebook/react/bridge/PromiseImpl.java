// Stand-in for React Native's PromiseImpl: settles once, the first answer wins.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  /** Told once, when the promise settles. */
  public interface Settled { void settled(PromiseImpl promise); }

  private final Settled onSettled;
  private boolean settled, rejected;
  private Object value;
  private String code, message;
  private Throwable cause;

  /**
   * React Native's PromiseImpl takes a resolve callback and a reject callback instead, while here
   * one listener hears either outcome and the result is kept for the getters.
   */
  public PromiseImpl(Settled onSettled) { this.onSettled = onSettled; }

  public synchronized boolean isSettled() { return settled; }
  public synchronized boolean isRejected() { return rejected; }
  public synchronized Object getValue() { return value; }
  public synchronized String getCode() { return code; }
  public synchronized String getMessage() { return message; }
  public synchronized Throwable getCause() { return cause; }

  @Override public void resolve(Object value) { settle(false, value, null, null, null); }
  @Override public void reject(String code, String message) { settle(true, null, code, message, null); }
  @Override public void reject(String code, Throwable t) { settle(true, null, code, t.getMessage(), t); }
  @Override public void reject(String code, String message, Throwable t) { settle(true, null, code, message, t); }

  private void settle(boolean rejected, Object value, String code, String message, Throwable cause) {
    synchronized (this) {
      if (settled) return;
      settled = true;
      this.rejected = rejected;
      this.value = value;
      this.code = code;
      this.message = message;
      this.cause = cause;
      notifyAll();
    }
    if (onSettled != null) onSettled.settled(this);
  }
}
