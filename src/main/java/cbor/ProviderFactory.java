package cbor;

final class ProviderFactory {
  private ProviderFactory() {}

  static Provider create(ProviderSource source) {
    return new Provider(source);
  }
}
