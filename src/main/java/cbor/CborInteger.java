/*
 * Holds a CBOR integer as a long whose sign picks its type rank, so a non-negative value and a
 * negative value never compare within one rank.
 */
package cbor;

import java.util.Arrays;

public final class CborInteger extends CborValue {

  private final long value;

  CborInteger(long value) {
    this.value = value;
  }

  @Override
  protected int typeRank() {
    return rankOf(value >= 0 ? (byte) 0 : (byte) 32);
  }

  @Override
  public int compareTo(CborValue o) {
    if (typeRank() != o.typeRank()) {
      return typeRank() - o.typeRank();
    }

    CborInteger that = (CborInteger) o;
    // Equal ranks mean both values share a sign, and negatives compare reversed so that smaller
    // magnitudes come first: -1 sorts before -5.
    return this.value >= 0 ? Long.compare(this.value, that.value) : Long.compare(that.value, this.value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CborInteger that = (CborInteger) o;
    return value == that.value;
  }

  @Override
  public int hashCode() {
    // The hash combines the sign-based rank with the value.
    return Arrays.hashCode(new Object[] {typeRank(), value});
  }

  public long getValue() {
    return value;
  }

  @Override
  public String toString() {
    return Long.toString(value);
  }
}
