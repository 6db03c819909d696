/*
 * Represents a CBOR map backed by a ValueMap, computing its nesting depth once in the constructor
 * and rejecting any map deeper than 8. Ordering compares type rank, then entry count, then entries
 * pairwise in iteration order, with the key compared before the value. toString builds a
 * multi-line form by rendering each key and value and indenting their nested lines.
 */
package cbor;

import com.google.common.base.Joiner;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Represents a CBOR map.
 */
public final class CborMap extends CborValue {

  private final ValueMap entries;
  private final int maxDepth;

  CborMap(ValueMap entries) throws DepthLimitException {
    this.entries = Objects.requireNonNull(entries);

    // evaluate the depth
    int maxDepth = 0; // zero depth for empty map
    Iterator<Map.Entry<CborValue, CborValue>> entryIterator = entries.entryView().startIterator();
    while (entryIterator.hasNext()) {
      Map.Entry<CborValue, CborValue> e = entryIterator.next();
      int keyDepth = e.getKey().depth();
      if (maxDepth < keyDepth) {
        maxDepth = keyDepth;
      }

      int valueDepth = e.getValue().depth();
      if (maxDepth < valueDepth) {
        maxDepth = valueDepth;
      }
    }
    // Depth is one more than the deepest key or value, so an empty map is 1 and a map holding an
    // empty map is 2, while nine nested empty maps reach 9 and throw.
    this.maxDepth = maxDepth + 1;
    if (this.maxDepth > 8) {
      throw new DepthLimitException("Exceeded cutoff limit for max depth of cbor value");
    }
  }

  @Override
  protected int typeRank() {
    return rankOf((byte) -96);
  }

  @Override
  public int compareTo(CborValue o) {
    if (rankOf((byte) -96) != o.typeRank()) {
      return rankOf((byte) -96) - o.typeRank();
    }

    CborMap that = (CborMap) o;
    // The map with fewer entries sorts first, so only maps of equal size are walked entry by
    // entry.
    if (this.entries.size() != that.entries.size()) {
      return this.entries.size() - that.entries.size();
    }

    Iterator<Map.Entry<CborValue, CborValue>> i = this.entries.entryView().startIterator();
    Iterator<Map.Entry<CborValue, CborValue>> otherIterator =
        that.entries.entryView().startIterator();

    // The first differing key decides the order, and values at a position are compared only when
    // their keys are equal.
    while (i.hasNext() || otherIterator.hasNext()) {
      Map.Entry<CborValue, CborValue> e1 = i.next();
      Map.Entry<CborValue, CborValue> e2 = otherIterator.next();

      int keyCompareResult = e1.getKey().compareTo(e2.getKey());
      if (keyCompareResult != 0) {
        return keyCompareResult;
      }

      int valueCompareResult = e1.getValue().compareTo(e2.getValue());
      if (valueCompareResult != 0) {
        return valueCompareResult;
      }
    }
    return 0;
  }

  @Override
  protected int depth() {
    return maxDepth;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CborMap that = (CborMap) o;
    return entries.equals(that.entries);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {rankOf((byte) -96), entries});
  }

  public ValueMap getEntries() {
    return entries;
  }

  @Override
  public String toString() {
    if (entries.isEmpty()) {
      return "{}";
    }

    Map<String, String> childStrings = new LinkedHashMap<>();
    Iterator<Map.Entry> it = entries.entryView().startIterator();
    while (it.hasNext()) {
      Map.Entry e = it.next();
      // Putting two spaces after each embedded newline keeps nested maps indented one level deeper
      // than this one.
      String keyString = e.getKey().toString().replace("\n", "\n  ");
      String valString = e.getValue().toString().replace("\n", "\n  ");
      childStrings.put(keyString, valString);
    }

    Joiner joiner = Joiner.on(",\n  ");
    StringBuilder stringBuilder = new StringBuilder("{\n  ");
    try {
      // Each entry is written as key, " : ", value, with entries separated by a comma, a newline
      // and two spaces, and the checked IOException from appendTo is rethrown as an
      // AssertionError.
      EntryJoiner.appendTo(stringBuilder, childStrings.entrySet().iterator(), joiner, " : ");
    }
    catch (IOException e) {
      throw new AssertionError(e);
    }
    stringBuilder.append("\n}");
    return stringBuilder.toString();
  }
}
