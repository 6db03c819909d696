/*
 * Checked decoding error that carries only a message; only this package can construct it.
 */
package cbor;

public final class DecodeException extends Exception {
    DecodeException(String message) {
        super(message);
    }
}
