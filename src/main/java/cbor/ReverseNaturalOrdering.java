package cbor;

import com.google.common.collect.Ordering;
import java.io.Serializable;

/** The reverse of the natural order of the values; null values are not permitted. */
final class ReverseNaturalOrdering extends Ordering<Comparable> implements Serializable {
  static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

  private ReverseNaturalOrdering() {}

  @SuppressWarnings("unchecked")
  @Override
  public int compare(Comparable left, Comparable right) {
    return right.compareTo(left);
  }

  @Override
  public Ordering reverse() {
    return NaturalOrdering.INSTANCE;
  }

  @Override
  public String toString() {
    return "Ordering.natural().reverse()";
  }
}
