/*
 * Iterator over exactly one element: the first next() returns that element and swaps in a private
 * sentinel, after which hasNext is false and next throws NoSuchElementException.
 */
package cbor;

import com.google.common.collect.UnmodifiableIterator;
import java.util.NoSuchElementException;

final class SingletonIterator extends UnmodifiableIterator {
  /**
   * Because the sentinel is a private object, even a null element is returned once.
   */
  private static final Object sentinel = new Object();
  private Object next;

  SingletonIterator(Object next) {
    this.next = next;
  }

  @Override
  public boolean hasNext() {
    return next != sentinel;
  }

  @Override
  public Object next() {
    Object value = next;
    if (value == sentinel) {
      throw new NoSuchElementException();
    }
    next = SingletonIterator.sentinel;
    return value;
  }
}
