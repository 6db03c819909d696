package cbor;

/** What a collection view reads its elements from. */
interface Container {
  int size();
}
