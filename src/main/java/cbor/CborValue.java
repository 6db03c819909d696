package cbor;

/**
 * A CBOR value. Values of different major types sort by major type; within one type each subclass
 * compares its own content.
 */
public abstract class CborValue implements Comparable<CborValue> {

  /** The major type in the top three bits of an initial byte, e.g. 0x40 (byte string) gives 2. */
  static int rankOf(byte initialByte) {
    return (initialByte & 0xff) >> 5;
  }

  protected abstract int typeRank();

  /** Nesting depth: 0 for a value that holds no other value. */
  protected int depth() {
    return 0;
  }
}
