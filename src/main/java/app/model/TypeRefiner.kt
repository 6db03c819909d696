package app.model

import app.types.KotlinType

/** A type that gives way to its replacement when substituted. */
interface TypeRefiner {
    fun replaceType(replacement: KotlinType): KotlinType
}
