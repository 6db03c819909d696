/*
 * Answers every sorted-set query as a set with no elements would. Neighbour lookups give null,
 * first and last throw NoSuchElementException, and only the descending view builds a new object.
 */
package cbor;

import com.google.common.collect.Ordering;
import com.google.common.collect.UnmodifiableIterator;
import java.util.Comparator;
import java.util.NoSuchElementException;

/** A sorted set with no elements; every view of it is itself. */
final class EmptySortedSet<T> extends SortedValueSet<T> {

  /**
   * A shared instance over the empty array list, ordered by NaturalOrdering.INSTANCE.
   */
  static final EmptySortedSet NATURAL_EMPTY =
      new EmptySortedSet(ArrayValueList.EMPTY, NaturalOrdering.INSTANCE);

  private final ImmutableListBase<T> elements;

  EmptySortedSet(ImmutableListBase<T> elements, Comparator<? super T> comparator) {
    super(comparator);
    this.elements = elements;
  }

  @Override
  public UnmodifiableIterator<T> iterator() {
    return elements.listIterator(0);
  }

  @Override
  public UnmodifiableIterator<T> descendingIterator() {
    // With no elements, ascending and descending order are the same, so the forward iterator
    // serves both.
    return iterator();
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public T first() {
    throw new NoSuchElementException();
  }

  @Override
  public T last() {
    throw new NoSuchElementException();
  }

  @Override
  public T lower(T e) {
    return null;
  }

  @Override
  public T floor(T e) {
    return null;
  }

  @Override
  public T ceiling(T e) {
    return null;
  }

  @Override
  public T higher(T e) {
    return null;
  }

  @Override
  SortedValueSet<T> createHeadView(T toElement, boolean inclusive) {
    return this;
  }

  @Override
  SortedValueSet<T> createTailView(T fromElement, boolean inclusive) {
    return this;
  }

  @Override
  SortedValueSet<T> createSubView(
      T fromElement, boolean fromInclusive, T toElement, boolean toInclusive) {
    return this;
  }

  @Override
  SortedValueSet<T> createDescending() {
    // This builds a new set rather than returning this, because its comparator must be reversed
    // for later lookups. The elements list is shared between the two sets.
    return new EmptySortedSet<>(elements, Ordering.from(valueComparator).reverse());
  }
}
