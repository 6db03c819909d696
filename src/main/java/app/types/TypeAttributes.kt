/*
 * Holds the annotation wrappers attached to a type. The constructor is private, so create is the
 * way to build one: an empty list yields the shared Empty instance, and only a non-empty list
 * allocates a new object.
 */
package app.types

import app.annotations.Annotations
import app.descriptors.ErrorReporter

/** Facts attached to a type, such as its annotations. */
class TypeAttributes private constructor(val attributes: List<AnnotationsWrapper>) {
    companion object {
        val Empty = TypeAttributes(emptyList())

        fun create(attributes: List<AnnotationsWrapper>): TypeAttributes =
            if (attributes.isEmpty()) Empty else TypeAttributes(attributes)
    }
}

data class AnnotationsWrapper(val annotations: Annotations)

interface AttributesFactory {
    fun createAttributes(
        annotations: Annotations,
        module: ModuleDescriptor?,
        reporter: ErrorReporter?
    ): TypeAttributes
}

interface ModuleDescriptor
