package cbor;

import java.util.AbstractCollection;

/** Base of the immutable collections here: add throws and their iterators cannot remove. */
abstract class AbstractCollectionBase<T> extends AbstractCollection<T> {}
