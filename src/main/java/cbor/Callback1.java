package cbor;

/** Receives settings. */
interface Callback1 {}
