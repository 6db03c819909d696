/*
 * Static entry points that first set ExceptionHolder's flag and stored exceptions. After that,
 * getContext always throws IllegalStateException and isInitialized always returns false. The
 * static fields are built when the class loads.
 */
package cbor;

public abstract class ContextHolder {

  private static final Object lock = new Object();
  private static final Registry registry = new Registry();
  private static final Provider provider = ProviderFactory.create(ProviderSource.DEFAULT);

  public static ContextHolder getContext() {
    ExceptionHolder.enable();
    ExceptionHolder.ensureFailureFirst();
    ExceptionHolder.isLocked();
    throw new IllegalStateException("Must call PhenotypeContext.setContext() first");
  }

  public static boolean isInitialized() {
    ExceptionHolder.isLocked();
    ExceptionHolder.ensureFailureSecond();
    return false;
  }
}
