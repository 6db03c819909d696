/*
 * Read-only list view over an Object array that it keeps by reference, so later writes to that
 * array show through the list.
 */
package cbor;

/** List over a fixed array. */
final class ArrayValueList<E> extends ImmutableListBase<E> {

  static final ArrayValueList<Object> EMPTY = new ArrayValueList<>(new Object[0]);

  private final Object[] array;

  ArrayValueList(Object[] array) {
    this.array = array;
  }

  @SuppressWarnings("unchecked")
  @Override
  public E get(int index) {
    return (E) array[index];
  }

  @Override
  public int size() {
    return array.length;
  }
}
