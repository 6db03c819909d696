package cbor;

/** Supplies values from one source. */
final class Provider {
  final ProviderSource source;

  Provider(ProviderSource source) {
    this.source = source;
  }
}
