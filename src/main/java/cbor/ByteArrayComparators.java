package cbor;

import com.google.common.primitives.UnsignedBytes;
import java.util.Comparator;

/** Byte arrays compared byte by byte as unsigned values. */
final class ByteArrayComparators {
  private ByteArrayComparators() {}

  static Comparator<byte[]> comparator() {
    return UnsignedBytes.lexicographicalComparator();
  }
}
