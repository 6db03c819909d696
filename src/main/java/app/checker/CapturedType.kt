/*
 * Wraps a type projection as a simple type named after the projected type. The copy methods keep
 * the projection and change only nullability or attributes.
 */
package app.checker

import app.types.KotlinType
import app.types.SimpleType
import app.types.TypeAttributes
import app.types.TypeConstructor
import app.types.TypeProjection

/** The type captured from a projection, e.g. from `out T`. */
class CapturedType(
    val projection: TypeProjection,
    override val isMarkedNullable: Boolean = false,
    override val attributes: TypeAttributes = TypeAttributes.Empty,
) : SimpleType() {
    /**
     * Made anew for each instance, and TypeConstructor defines no equals, so two captures of one
     * projection hold unequal constructors.
     */
    override val constructor = TypeConstructor("Captured(${projection.type})")

    override fun makeNullable(newNullability: Boolean): SimpleType =
        CapturedType(projection, newNullability, attributes)

    override fun withNewAttributes(newAttributes: TypeAttributes): SimpleType =
        CapturedType(projection, isMarkedNullable, newAttributes)
}

class NewCapturedTypeChecker {
    companion object {
        fun isCapturedType(type: KotlinType): Boolean = type.unwrap() is CapturedType
    }
}
