package cbor;

import com.google.common.base.Joiner;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/** Appends map entries as key, separator, value, the entries joined by a joiner. */
final class EntryJoiner {
  private EntryJoiner() {}

  static <A extends Appendable> A appendTo(
      A appendable, Iterator<? extends Map.Entry<?, ?>> entries, Joiner joiner, String separator)
      throws IOException {
    return joiner.withKeyValueSeparator(separator).appendTo(appendable, entries);
  }
}
