package cbor;

/** Why a setup failed. */
interface FailureCause {}
