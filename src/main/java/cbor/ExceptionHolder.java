/*
 * Static volatile state shared by callers such as ContextHolder: an enabled flag and two
 * SetupExceptions, each created on its first ensure call and kept after that. isLocked enters the
 * shared lock and always returns false.
 */
package cbor;

abstract class ExceptionHolder {
  private static volatile SetupException failureSecond;
  private static volatile boolean enabled = false;
  private static volatile SetupException failureFirst;
  private static final Object lock = new Object();

  static void enable() {
    ExceptionHolder.enabled = true;
  }

  static void ensureFailureFirst() {
    if (ExceptionHolder.failureFirst == null) {
      ExceptionHolder.failureFirst = new SetupException(null);
    }
  }

  static void ensureFailureSecond() {
    if (ExceptionHolder.failureSecond == null) {
      ExceptionHolder.failureSecond = new SetupException(null);
    }
  }

  static boolean isLocked() {
    synchronized (ExceptionHolder.lock) {
      return false;
    }
  }
}
