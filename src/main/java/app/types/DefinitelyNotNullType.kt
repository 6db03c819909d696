/*
 * Represents a simple type that is guaranteed non-null by wrapping a non-null delegate and always
 * reporting itself as not marked nullable. The companion's makeDefinitelyNotNull is the entry
 * point. It returns an existing wrapper as is and rejects types that fail canBeDefinitelyNotNull
 * unless forced. Otherwise it strips nullability before wrapping. Changing attributes or the
 * delegate builds a new wrapper that keeps the nullable flag, while asking for a nullable type
 * falls back to the plain nullable delegate.
 */
package app.types

import app.checker.CapturedType
import app.checker.NewCapturedTypeChecker
import app.descriptors.TypeParameterDescriptor
import app.descriptors.impl.TypeParameterDescriptorImpl
import app.model.TypeRefiner

class DefinitelyNotNullType private constructor(
    override val delegate: SimpleType,
    private val nullable: Boolean
) : DelegatingSimpleType(), DefinitelyNotNullMarker, TypeRefiner {
    override val isMarkedNullable: Boolean
        get() {
            return false
        }

    /**
     * Builds the replacement with the stored nullable flag, not with isMarkedNullable, which is
     * always false here.
     */
    override fun replaceType(replacement: KotlinType): KotlinType {
        return KotlinTypeFactory.simpleType(replacement.unwrap(), nullable)
    }

    override val isStubType: Boolean
        get() {
            return false
        }

    override fun withNullability(newNullability: Boolean): UnwrappedType {
        return makeNullable(newNullability)
    }

    override fun replaceAttributes(newAttributes: TypeAttributes): UnwrappedType {
        return withNewAttributes(newAttributes)
    }

    /**
     * Making the type nullable drops the not-null wrapper and returns the delegate made nullable.
     * Asking for non-null returns this unchanged, since it already is.
     */
    override fun makeNullable(newNullability: Boolean): SimpleType {
        if (newNullability) {
            return delegate.makeNullable(newNullability)
        } else {
            return this
        }
    }

    /**
     * The new attributes go onto the delegate and a fresh wrapper is built around it, keeping the
     * nullable flag.
     */
    override fun withNewAttributes(newAttributes: TypeAttributes): SimpleType {
        return DefinitelyNotNullType(delegate.withNewAttributes(newAttributes), nullable)
    }

    val underlying: SimpleType
        get() = delegate

    override fun replaceDelegate(delegate: SimpleType): DefinitelyNotNullType {
        return DefinitelyNotNullType(delegate, nullable)
    }

    override fun toString(): String {
        return "$delegate & Any"
    }

    companion object {
        private fun isTypeParameterOrCapture(type: UnwrappedType): Boolean {
            return type.constructor.declarationDescriptor is TypeParameterDescriptor || type is CapturedType
        }

        /**
         * Types that are neither type parameters nor captured types are never accepted. A
         * non-reified TypeParameterDescriptorImpl is always accepted. Otherwise, with nullable set
         * and a type-parameter descriptor, the type needs a nullable bound; anything else passes
         * only if NewCapturedTypeChecker does not treat it as captured.
         */
        private fun canBeDefinitelyNotNull(type: UnwrappedType, nullable: Boolean): Boolean {
            if (!this.isTypeParameterOrCapture(type)) {
                return false
            } else {
                val typeParameter = type.constructor.declarationDescriptor as? TypeParameterDescriptorImpl
                if (typeParameter != null && !typeParameter.isReified) {
                    return true
                } else if (nullable && type.constructor.declarationDescriptor is TypeParameterDescriptor) {
                    return TypeUtils.hasNullableBound(type)
                } else {
                    return !NewCapturedTypeChecker.isCapturedType(type)
                }
            }
        }

        /**
         * With forceToMakeDefinitelyNotNull true the eligibility check is skipped, so any type not
         * already wrapped gets wrapped.
         */
        fun makeDefinitelyNotNull(
            type: UnwrappedType,
            nullable: Boolean = false,
            forceToMakeDefinitelyNotNull: Boolean = false,
        ): DefinitelyNotNullType? {
            if (type is DefinitelyNotNullType) {
                return type
            } else if (!forceToMakeDefinitelyNotNull && !canBeDefinitelyNotNull(type, nullable)) {
                return null
            } else {
                // The delegate is made non-nullable before wrapping, matching isMarkedNullable
                // always being false.
                val notNullDelegate = NotNullTypes.makeNotNullable(type).makeNullable(false)
                return DefinitelyNotNullType(notNullDelegate, nullable)
            }
        }
    }
}
