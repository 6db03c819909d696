package cbor;

import java.util.AbstractMap;
import java.util.Map;
import java.util.TreeMap;

/** Immutable map of CBOR values with its entries in canonical key order. */
public final class ValueMap implements Container {

  final ImmutableListBase<Map.Entry<CborValue, CborValue>> entries;

  ValueMap(CborPair... pairs) {
    TreeMap<CborValue, CborValue> sorted = new TreeMap<>();
    for (CborPair pair : pairs) {
      sorted.put(pair.getKey(), pair.getValue());
    }
    entries = new ArrayValueList<>(
        sorted.entrySet().stream().map(AbstractMap.SimpleImmutableEntry::new).toArray());
  }

  ValueCollection entryView() {
    return new EntryView(this);
  }

  @Override
  public int size() {
    return entries.size();
  }

  boolean isEmpty() {
    return entries.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ValueMap && entries.equals(((ValueMap) o).entries);
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }
}
