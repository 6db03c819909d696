/*
 * Stores a type parameter's reified flag and its upper bounds as given.
 */
package app.descriptors.impl

import app.descriptors.TypeParameterDescriptor
import app.types.KotlinType

class TypeParameterDescriptorImpl(
    val isReified: Boolean,
    override val upperBounds: List<KotlinType>,
) : TypeParameterDescriptor
