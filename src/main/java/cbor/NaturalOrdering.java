package cbor;

import com.google.common.collect.Ordering;
import java.io.Serializable;

/**
 * An ordering that uses the natural order of the values. The ordering is consistent with equals if
 * and only if such is true on the compared values. It is not permitted for either value to be null.
 *
 * @see Comparable
 */
final class NaturalOrdering extends Ordering<Comparable> implements Serializable {
  /**
   * Shared instance; the constructor is private.
   */
  static final NaturalOrdering INSTANCE = new NaturalOrdering();

  private NaturalOrdering() {}

  /** Compares the given values by their natural order. */
  @SuppressWarnings("unchecked")
  @Override
  public int compare(Comparable left, Comparable right) {
    // Throws NullPointerException on a null left or right value, even where compareTo would accept
    // it.
    left.getClass();
    right.getClass();
    return left.compareTo(right);
  }

  @Override
  public Ordering reverse() {
    // Returns a shared reversed instance.
    return ReverseNaturalOrdering.INSTANCE;
  }

  @Override
  public String toString() {
    return "Ordering.natural()";
  }
}
