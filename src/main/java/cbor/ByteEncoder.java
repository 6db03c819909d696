package cbor;

import com.google.common.io.BaseEncoding;

/** Text encodings of bytes. */
final class ByteEncoder {
  private ByteEncoder() {}

  static BaseEncoding base16() {
    return BaseEncoding.base16();
  }
}
