/*
 * Turns a set of annotations into type attributes: none gives the shared empty attributes,
 * otherwise one attributes object wrapping them.
 */
package app.types

import app.annotations.Annotations
import app.descriptors.ErrorReporter

object AnnotationsFactory : AttributesFactory {
    override fun createAttributes(
        annotations: Annotations,
        module: ModuleDescriptor?,
        reporter: ErrorReporter?
    ): TypeAttributes {
        return if (annotations.isEmpty()) TypeAttributes.Empty
        else TypeAttributes.create(listOf(AnnotationsWrapper(annotations)))
    }
}
