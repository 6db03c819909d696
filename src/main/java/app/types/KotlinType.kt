/*
 * Defines the type hierarchy: each type exposes a constructor, nullability and attributes, and the
 * unwrapped subclasses return themselves from unwrap. Simple types copy themselves with new
 * nullability or attributes, and withNullability and replaceAttributes use those copies by
 * default. Delegating types answer all three properties through a delegate, and flexible types
 * answer them through their lower bound.
 */
package app.types

/** A type: its constructor, nullability and attributes. */
abstract class KotlinType {
    abstract val constructor: TypeConstructor
    abstract val isMarkedNullable: Boolean
    abstract val attributes: TypeAttributes

    abstract fun unwrap(): UnwrappedType
}

abstract class UnwrappedType : KotlinType() {
    override fun unwrap(): UnwrappedType = this
}

abstract class SimpleType : UnwrappedType() {
    open val isStubType: Boolean
        get() = false

    abstract fun makeNullable(newNullability: Boolean): SimpleType

    abstract fun withNewAttributes(newAttributes: TypeAttributes): SimpleType

    /**
     * Open so that a subclass may return another unwrapped type; by default it calls makeNullable.
     */
    open fun withNullability(newNullability: Boolean): UnwrappedType = makeNullable(newNullability)

    open fun replaceAttributes(newAttributes: TypeAttributes): UnwrappedType =
        withNewAttributes(newAttributes)
}

/** A simple type that answers through another one. */
abstract class DelegatingSimpleType : SimpleType() {
    protected abstract val delegate: SimpleType

    override val constructor: TypeConstructor
        get() = delegate.constructor
    override val isMarkedNullable: Boolean
        get() = delegate.isMarkedNullable
    override val attributes: TypeAttributes
        get() = delegate.attributes

    abstract fun replaceDelegate(delegate: SimpleType): DelegatingSimpleType
}

/** A plain type: a constructor with nullability and attributes. */
data class SimpleTypeImpl(
    override val constructor: TypeConstructor,
    override val isMarkedNullable: Boolean = false,
    override val attributes: TypeAttributes = TypeAttributes.Empty,
) : SimpleType() {
    /**
     * The data-class copy keeps the constructor and attributes, so only the nullable mark changes.
     */
    override fun makeNullable(newNullability: Boolean): SimpleType =
        copy(isMarkedNullable = newNullability)

    override fun withNewAttributes(newAttributes: TypeAttributes): SimpleType =
        copy(attributes = newAttributes)

    /**
     * For a constructor named Int, a nullable type prints as Int? and a non-null one prints as
     * Int.
     */
    override fun toString(): String = if (isMarkedNullable) "$constructor?" else "$constructor"
}

/** A type known only to lie between a lower and an upper bound. */
class FlexibleType(val lowerBound: SimpleType, val upperBound: SimpleType) : UnwrappedType() {
    /**
     * All three properties come from the lower bound, so a type with bounds Int and Int? reports
     * itself as non-null.
     */
    override val constructor: TypeConstructor
        get() = lowerBound.constructor
    override val isMarkedNullable: Boolean
        get() = lowerBound.isMarkedNullable
    override val attributes: TypeAttributes
        get() = lowerBound.attributes
}
