package cbor;

import com.google.common.collect.UnmodifiableIterator;

/** Immutable collection view over a container, listed in order by asList(). */
abstract class ValueCollection<E> extends AbstractCollectionBase<E> {

  abstract UnmodifiableIterator<E> startIterator();

  abstract ListIteratorBase<E> createIterator();

  abstract Container getSource();

  ListIteratorBase<E> asList() {
    return createIterator();
  }

  @Override
  public int size() {
    return getSource().size();
  }
}
