package cbor;

/** A rule that decoded values are checked against. */
interface ValidationRule {}
