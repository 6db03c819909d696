package app.descriptors

import app.types.KotlinType

/** A declaration that a type can name. */
interface ClassifierDescriptor

interface TypeParameterDescriptor : ClassifierDescriptor {
    val upperBounds: List<KotlinType>
}

/** Receives the problems found while building types. */
interface ErrorReporter
