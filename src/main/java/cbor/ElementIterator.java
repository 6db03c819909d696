package cbor;

/** The entries of an ElementList's map, by index. */
final class ElementIterator extends ListIteratorBase<Object> {

  private final ElementList list;

  ElementIterator(ElementList list) {
    this.list = list;
  }

  @Override
  public Object get(int index) {
    return list.source.entries.get(index);
  }

  @Override
  public int size() {
    return list.size();
  }
}
