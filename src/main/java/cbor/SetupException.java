/*
 * Checked exception constructed from a FailureCause that has no message of its own.
 */
package cbor;

final class SetupException extends Exception {

  SetupException(FailureCause cause) {
  }
}
