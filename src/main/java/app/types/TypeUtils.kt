package app.types

import app.descriptors.TypeParameterDescriptor

object TypeUtils {
    /** Whether a type parameter has an upper bound, direct or through another one, that admits null. */
    fun hasNullableBound(type: KotlinType): Boolean =
        (type.constructor.declarationDescriptor as? TypeParameterDescriptor)?.upperBounds.orEmpty()
            .any { it.isMarkedNullable || hasNullableBound(it) }
}

object NotNullTypes {
    /** The type without its nullable mark; a flexible type gives its lower bound. */
    fun makeNotNullable(type: UnwrappedType): SimpleType =
        (if (type is FlexibleType) type.lowerBound else type as SimpleType).makeNullable(false)
}

object KotlinTypeFactory {
    /** A plain type with the base type's constructor and attributes and the given nullability. */
    fun simpleType(baseType: UnwrappedType, nullable: Boolean): SimpleType =
        SimpleTypeImpl(baseType.constructor, nullable, baseType.attributes)
}

/** Marks a type that can never hold null. */
interface DefinitelyNotNullMarker
