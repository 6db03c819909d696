/*
 * Tests CBOR value types: ordering, equality, hashing and printing, the nesting limit on maps, and
 * the context holder's unset state. The bytes helper truncates each int to a byte. The map helper
 * pairs its arguments as alternating keys and values.
 */
package cbor;

import static org.junit.Assert.*;

import com.google.protobuf.ByteString;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class CborTest {
  private static CborByteString bytes(int... b) {
    byte[] a = new byte[b.length];
    for (int i = 0; i < b.length; i++) a[i] = (byte) b[i];
    return new CborByteString(ByteString.copyFrom(a));
  }

  private static CborMap map(CborValue... kv) throws DepthLimitException {
    CborPair[] pairs = new CborPair[kv.length / 2];
    for (int i = 0; i < pairs.length; i++) pairs[i] = new CborPair(kv[2 * i], kv[2 * i + 1]);
    return new CborMap(new ValueMap(pairs));
  }

  private final CborInteger one = new CborInteger(1), big = new CborInteger(500), minusOne = new CborInteger(-1);
  private final CborTextString zz = new CborTextString("zz"), abc = new CborTextString("abc");

  @Test
  public void valuesCompareInCanonicalOrderAreEqualHashedAndPrinted() throws Exception {
    CborMap m = map(abc, bytes(0x0a, 0xff), one, zz);
    CborInteger min = new CborInteger(Long.MIN_VALUE);
    List<CborValue> values =
        Arrays.asList(m, abc, zz, bytes(0x0a, 0xff), bytes(0x80), bytes(0x01), min, minusOne, big, one);
    Collections.sort(values);
    // Expected order: the integers 1, 500, −1 and Long.MIN_VALUE, then byte strings, then text
    // strings, then the map. Shorter encodings come first, so 1 precedes 500 and "zz" precedes
    // "abc". Byte strings sort by length, then by content.
    assertEquals(
        Arrays.asList(one, big, minusOne, min, bytes(0x01), bytes(0x80), bytes(0x0a, 0xff), zz, abc, m),
        values);
    // A map with one pair sorts before this map with two.
    assertTrue(map(one, zz).compareTo(m) < 0);
    // Giving the pairs in another order yields an equal map with the same hash. The printout
    // likewise lists 1 before "abc".
    assertEquals(map(one, zz, abc, bytes(0x0a, 0xff)), m);
    assertEquals(map(one, zz, abc, bytes(0x0a, 0xff)).hashCode(), m.hashCode());
    // Changing one key to "abc" makes the maps unequal.
    assertNotEquals(map(one, abc, abc, bytes(0x0a, 0xff)), m);
    assertEquals("{\n  1 : \"zz\",\n  \"abc\" : h'0aff'\n}", m.toString());
    // Each nested map is indented two more spaces than its parent.
    assertEquals("{\n  -1 : {\n    1 : \"zz\"\n  }\n}", map(minusOne, map(one, zz)).toString());
  }

  @Test
  public void mapsNestedDeeperThanEightAreRejected() throws Exception {
    CborValue v = one;
    // Eight wraps nest one eight maps deep, so a ninth level must throw DepthLimitException.
    for (int i = 0; i < 8; i++) v = map(v, one);
    CborValue eight = v;
    assertThrows(DepthLimitException.class, () -> map(one, eight));
  }

  @Test
  public void contextHolderIsNeverSetUp() {
    // Without setup, the holder reports it is not initialized, and getContext throws
    // IllegalStateException.
    assertFalse(ContextHolder.isInitialized());
    assertThrows(IllegalStateException.class, ContextHolder::getContext);
  }
}
