/*
 * Returns the key of a map entry, or null when the entry itself is null.
 */
package cbor;

import java.util.Map;

public abstract class EntryKeys {
  static <K> K getKeyOrNull(Map.Entry<K, ?> entry) {
    return (entry == null) ? null : entry.getKey();
  }
}
