package cbor;

import com.google.common.collect.UnmodifiableIterator;

/** Immutable collection view over a container, listed in order by asList(). */
abstract class ValueCollection<E> extends AbstractCollectionBase<E> {

  abstract UnmodifiableIterator<E> startIterator();

  abstract ImmutableListBase<E> createAsList();

  abstract Container getSource();

  ImmutableListBase<E> asList() {
    return createAsList();
  }

  @Override
  public int size() {
    return getSource().size();
  }
}
