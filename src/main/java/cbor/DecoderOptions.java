/*
 * Holds a set of CBOR values and two validation rules, keeping the caller's set reference as
 * given; instances can only be created inside this package.
 */
package cbor;

import java.util.Set;

public final class DecoderOptions {

    private final Set<CborValue> names;
    private final ValidationRule primary;
    private final ValidationRule secondary;

    DecoderOptions(
            boolean firstFlag,
            boolean secondFlag,
            boolean thirdFlag,
            boolean fourthFlag,
            boolean fifthFlag,
            Set<CborValue> names,
            ValidationRule primary,
            ValidationRule secondary) {
        this.names = names;
        this.primary = primary;
        this.secondary = secondary;
    }
}
