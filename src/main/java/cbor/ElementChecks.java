/*
 * Null checks that report the failing index: requireNonNullElements on {a, null} with length 2
 * throws "at index 1".
 */
package cbor;

public abstract class ElementChecks {

  static <T> T requireNonNullAt(T element, int at) {
    if (element == null) {
      throw new NullPointerException("at index " + at);
    }
    return element;
  }

  static Object[] requireNonNullElements(Object[] array, int length) {
    for (int i = 0; i < length; i++) {
      requireNonNullAt(array[i], i);
    }
    return array;
  }
}
