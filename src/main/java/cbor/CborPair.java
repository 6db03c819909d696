/*
 * Immutable pair of a CBOR key and a CBOR value, both stored as given without null checks.
 */
package cbor;

/** Pair (map entry) */
public final class CborPair {
  private final CborValue key;
  private final CborValue value;

  public CborPair(CborValue key, CborValue value) {
    this.key = key;
    this.value = value;
  }

  public CborValue getKey() {
    return key;
  }

  public CborValue getValue() {
    return value;
  }
}
