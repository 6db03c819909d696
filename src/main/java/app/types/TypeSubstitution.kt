package app.types

import app.annotations.Annotations

/** Replaces types by projections. */
abstract class TypeSubstitution {
    abstract operator fun get(key: KotlinType): TypeProjection?

    open fun isEmpty(): Boolean = false

    open fun filterAnnotations(annotations: Annotations): Annotations = annotations

    open fun approximates(): Boolean = false

    open fun prepareTopLevelType(topLevelType: KotlinType, position: Position): KotlinType =
        topLevelType
}

class TypeProjection(val type: KotlinType)

/** Where a type stands: read from, written to, or both. */
enum class Position { IN, OUT, INVARIANT }
