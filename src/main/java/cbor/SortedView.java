package cbor;

import java.util.Comparator;

/** Elements kept in the order of a comparator. */
interface SortedView<T> {
  Comparator<? super T> comparator();
}
