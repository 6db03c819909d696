package cbor;

/** A CBOR value nested deeper than the limit. */
public final class DepthLimitException extends Exception {
  DepthLimitException(String message) {
    super(message);
  }
}
