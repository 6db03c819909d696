package app.types

import app.descriptors.ClassifierDescriptor

/** Names a type and the declaration it comes from, if any. */
class TypeConstructor(
    private val name: String,
    val declarationDescriptor: ClassifierDescriptor? = null,
) {
    override fun toString(): String = name
}
