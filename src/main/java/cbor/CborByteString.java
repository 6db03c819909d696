/*
 * Wraps a protobuf ByteString as a CBOR value and orders it against other CBOR values by type rank
 * first, then by length, then by byte contents. toString prints the bytes as lowercase base16
 * inside h'...', so bytes 0x0a 0xff print as h'0aff'.
 */
package cbor;

import com.google.protobuf.ByteString;
import java.util.Arrays;

/**
 * Represents a CBOR byte string.
 */
public final class CborByteString extends CborValue {

  private final ByteString value;

  CborByteString(ByteString value) {
    this.value = value;
  }

  @Override
  protected int typeRank() {
    return rankOf((byte) 64);
  }

  @Override
  public int compareTo(CborValue o) {
    // A different type rank decides the order on its own, and only an equal rank reaches the cast
    // below.
    if (rankOf((byte) 64) != o.typeRank()) {
      return rankOf((byte) 64) - o.typeRank();
    }

    CborByteString that = (CborByteString) o;

    // Shorter strings sort first whatever their contents, so h'ff' comes before h'0000' because 1
    // < 2.
    if (this.value.size() != that.value.size()) {
      return this.value.size() - that.value.size();
    }

    byte[] thisByteArray = this.value.toByteArray();
    byte[] thatByteArray = that.value.toByteArray();
    return ByteArrayComparators.comparator().compare(thisByteArray, thatByteArray);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CborByteString that = (CborByteString) o;
    return value.equals(that.value);
  }

  @Override
  public int hashCode() {
    // The hash mixes the type rank with the bytes, while equals compares only the bytes within the
    // same class.
    return Arrays.hashCode(new Object[] {rankOf((byte) 64), value});
  }

  public ByteString getValue() {
    return value;
  }

  @Override
  public String toString() {
    byte[] bytes = value.toByteArray();
    String hexString = ByteEncoder.base16().lowerCase().encode(bytes, 0, bytes.length);
    return "h'" + hexString + "'";
  }
}
