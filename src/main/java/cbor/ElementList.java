package cbor;

import com.google.common.collect.UnmodifiableIterator;
import java.util.Iterator;

/**
 * Collection view over a ValueMap.
 */
final class ElementList extends ValueCollection {

  final ValueMap source;

  ElementList(ValueMap source) {
    this.source = source;
  }

  @Override
  public UnmodifiableIterator startIterator() {
    // Both iterators start at index 0 of the list view.
    return asList().listIterator(0);
  }

  @Override
  ListIteratorBase createIterator() {
    return new ElementIterator(this);
  }

  @Override
  public Iterator iterator() {
    return asList().listIterator(0);
  }

  @Override
  Container getSource() {
    return source;
  }
}
