/*
 * A base for substitutions that forward their emptiness check, annotation filtering, key lookup,
 * approximation flag and top-level preparation to a wrapped substitution, so subclasses override
 * only what they change.
 */
package app.types

import app.annotations.Annotations

abstract class DelegatingSubstitution(
    private val delegate: TypeSubstitution
) : TypeSubstitution() {

    override fun isEmpty(): Boolean = delegate.isEmpty()

    override fun filterAnnotations(annotations: Annotations): Annotations =
        delegate.filterAnnotations(annotations)

    override fun get(key: KotlinType): TypeProjection? = delegate[key]

    override fun approximates(): Boolean = delegate.approximates()

    override fun prepareTopLevelType(topLevelType: KotlinType, position: Position): KotlinType =
        delegate.prepareTopLevelType(topLevelType, position)
}
