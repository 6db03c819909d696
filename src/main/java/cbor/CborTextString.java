/*
 * Holds a Java String as a CBOR text value that orders by type rank, then by length, then
 * lexicographically; toString wraps the value in double quotes as is.
 */
package cbor;

import java.util.Arrays;

public final class CborTextString extends CborValue {

  private final String value;

  CborTextString(String value) {
    this.value = value;
  }

  @Override
  protected int typeRank() {
    return rankOf((byte) 96);
  }

  @Override
  public int compareTo(CborValue o) {
    if (rankOf((byte) 96) != o.typeRank()) {
      return rankOf((byte) 96) - o.typeRank();
    }

    CborTextString that = (CborTextString) o;

    // Length counts UTF-16 chars, so "b" sorts before "aa" even though "aa" is lexicographically
    // smaller.
    if (value.length() != that.value.length()) {
      return value.length() - that.value.length();
    }

    return value.compareTo(that.value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CborTextString that = (CborTextString) o;
    return value.equals(that.value);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {rankOf((byte) 96), value});
  }

  @Override
  public String toString() {
    return "\"" + value + "\"";
  }
}
