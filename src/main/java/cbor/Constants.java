/*
 * Holds one integer constant, and the private constructor blocks any instance.
 */
package cbor;

final class Constants {
  static final int INITIAL_VALUE = 0;

  private Constants() {}
}
