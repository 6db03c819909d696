package cbor;

/** Holds the setup state that the context holder shares. */
final class Registry {}
