package cbor;

/** The entries of an EntryView's map, by index. */
final class EntryList extends ImmutableListBase<Object> {

  private final EntryView view;

  EntryList(EntryView view) {
    this.view = view;
  }

  @Override
  public Object get(int index) {
    return view.source.entries.get(index);
  }

  @Override
  public int size() {
    return view.size();
  }
}
