package cbor;

import com.google.common.collect.UnmodifiableListIterator;
import java.util.AbstractList;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Spliterators;

/** Immutable list whose iterators cannot change it. */
abstract class ImmutableListBase<E> extends AbstractList<E> {

  static final int FLAGS = Spliterator.ORDERED | Spliterator.SIZED | Spliterator.IMMUTABLE;

  @Override
  public UnmodifiableListIterator<E> listIterator(int index) {
    ListIterator<E> it = super.listIterator(index);
    return new UnmodifiableListIterator<E>() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public E next() {
        return it.next();
      }

      @Override
      public boolean hasPrevious() {
        return it.hasPrevious();
      }

      @Override
      public E previous() {
        return it.previous();
      }

      @Override
      public int nextIndex() {
        return it.nextIndex();
      }

      @Override
      public int previousIndex() {
        return it.previousIndex();
      }
    };
  }

  @Override
  public Spliterator<E> spliterator() {
    return Spliterators.spliterator(this, FLAGS);
  }
}
