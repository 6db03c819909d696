package cbor;

/** Where a provider gets its values. */
enum ProviderSource {
  DEFAULT
}
