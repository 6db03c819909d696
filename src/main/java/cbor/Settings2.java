/*
 * Settings type whose constructor takes a Callback1 consumer but stores no state.
 */
package cbor;

public final class Settings2 {

    public Settings2(Callback1 consumer) {
    }
}
