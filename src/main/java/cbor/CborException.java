package cbor;

import java.io.IOException;

/** Exception for when a CBOR value is improperly encoded. */
public final class CborException extends IOException {

    /** Creates an exception from a message. */
    public CborException(String message) {
        super(message);
    }

    /**
     * Keeps the given cause; callers catching IOException also catch this.
     */
    public CborException(String message, Throwable cause) {
        super(message, cause);
    }
}
