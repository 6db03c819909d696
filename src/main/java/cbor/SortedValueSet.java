/*
 * Base for read-only navigable sorted sets ordered by a fixed comparator. Every public range
 * method null-checks its bounds and hands off to an abstract create*View method that subclasses
 * supply. Each add, poll and remove method throws UnsupportedOperationException. The descending
 * view is built once and linked back to this set.
 */
package cbor;

import com.google.common.base.Preconditions;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.SortedSet;

public abstract class SortedValueSet<T> extends AbstractCollectionBase<T>
    implements NavigableSet<T>, SortedView<T> {

  final transient Comparator<? super T> valueComparator;

  SortedValueSet(Comparator<? super T> valueComparator) {
    this.valueComparator = valueComparator;
  }

  static <T> EmptySortedSet<T> createEmpty(Comparator<? super T> comparator) {
    // Empty sets in natural order share one instance, and any other comparator gets a new empty
    // set over the empty list.
    if (NaturalOrdering.INSTANCE.equals(comparator)) {
      return (EmptySortedSet<T>) EmptySortedSet.NATURAL_EMPTY;
    }
    return new EmptySortedSet(ArrayValueList.EMPTY, comparator);
  }

  @Override
  public abstract T first();

  @Override
  public abstract T last();

  abstract SortedValueSet<T> createHeadView(T toElement, boolean inclusive);

  abstract SortedValueSet<T> createTailView(T fromElement, boolean inclusive);

  abstract SortedValueSet<T> createSubView(
          T fromElement,
          boolean fromInclusive,
          T toElement,
          boolean toInclusive);

  abstract SortedValueSet<T> createDescending();

  public final void addFirst(T e) {
    throw new UnsupportedOperationException();
  }

  public final void addLast(T e) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Comparator<? super T> comparator() {
    return valueComparator;
  }

  public final T getFirst() {
    return first();
  }

  public final T getLast() {
    return last();
  }

  @Override
  public final SortedSet headSet(T toElement) {
    Objects.requireNonNull(toElement);
    // Single-argument headSet excludes toElement, while single-argument tailSet includes
    // fromElement, as SortedSet requires.
    return createHeadView(toElement, false);
  }

  private transient SortedValueSet<T> descending;

  @Override
  public final SortedValueSet<T> descendingSet() {
    // Both directions are cached: the new descending set points back to this set, so
    // descendingSet().descendingSet() returns this same object without building another view.
    SortedValueSet<T> result = descending;
    if (result == null) {
      result = createDescending();
      descending = result;
      result.descending = this;
    }
    return result;
  }

  @Override
  public final SortedValueSet<T> subSet(
      T fromElement, boolean fromInclusive, T toElement, boolean toInclusive) {
    Objects.requireNonNull(fromElement);
    Objects.requireNonNull(toElement);
    // Inverted bounds are rejected, so with natural order subSet(5, true, 3, true) throws
    // IllegalArgumentException.
    Preconditions.checkArgument(valueComparator.compare(fromElement, toElement) <= 0);
    return createSubView(fromElement, fromInclusive, toElement, toInclusive);
  }

  @Override
  public final T pollFirst() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final T pollLast() {
    throw new UnsupportedOperationException();
  }

  public final T removeFirst() {
    throw new UnsupportedOperationException();
  }

  public final T removeLast() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final SortedSet subSet(T fromElement, T toElement) {
    // The range is half-open, including fromElement and excluding toElement, so subSet(1, 4)
    // covers 1, 2 and 3 when they are present.
    return subSet(fromElement, true, toElement, false);
  }

  @Override
  public final SortedSet tailSet(T fromElement) {
    Objects.requireNonNull(fromElement);
    return createTailView(fromElement, true);
  }

  @Override
  public final NavigableSet<T> headSet(T toElement, boolean inclusive) {
    Objects.requireNonNull(toElement);
    return createHeadView(toElement, inclusive);
  }

  @Override
  public final NavigableSet<T> tailSet(T fromElement, boolean inclusive) {
    Objects.requireNonNull(fromElement);
    return createTailView(fromElement, inclusive);
  }
}
