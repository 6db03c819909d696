/*
 * Collection view over a ValueMap's entries. Iteration goes through asList(), whose list
 * createAsList builds as an EntryList over this view, and both iterator methods start at index 0.
 */
package cbor;

import com.google.common.collect.UnmodifiableIterator;
import java.util.Iterator;

final class EntryView extends ValueCollection {

  final ValueMap source;

  EntryView(ValueMap source) {
    this.source = source;
  }

  @Override
  public UnmodifiableIterator startIterator() {
    return asList().listIterator(0);
  }

  @Override
  ImmutableListBase createAsList() {
    return new EntryList(this);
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
