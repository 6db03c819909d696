/*
 * Tests building definitely-not-null types and building type attributes from annotations. The
 * param helper builds a type parameter T by hand. makeDefinitelyNotNull is expected to wrap a
 * nullable T and print it as "T & Any". Wrapping an existing result must return that same
 * instance. Flexible types are unwrapped. For types it cannot narrow, such as a captured type or
 * Any itself, it returns null unless forced.
 */
package app.types

import app.annotations.Annotations
import app.checker.CapturedType
import app.descriptors.impl.TypeParameterDescriptorImpl
import org.junit.Assert.*
import org.junit.Test

class TypesTest {
    private val any = SimpleTypeImpl(TypeConstructor("Any"))

    /**
     * Builds a type T whose descriptor carries the reified flag and a single upper bound.
     */
    private fun param(reified: Boolean, bound: KotlinType) =
        SimpleTypeImpl(TypeConstructor("T", TypeParameterDescriptorImpl(reified, listOf(bound))))

    @Test
    fun makeDefinitelyNotNull() {
        val tp = param(false, any)
        val t = tp.makeNullable(true)
        val dnn = DefinitelyNotNullType.makeDefinitelyNotNull(t)!!
        assertEquals("T & Any", dnn.toString())
        assertFalse(dnn.underlying.isMarkedNullable)
        assertFalse(dnn.isMarkedNullable)
        assertFalse(dnn.makeNullable(false).isMarkedNullable)
        // Asking the wrapper for a nullable version gives back the nullable original t.
        assertEquals(t, dnn.makeNullable(true))
        // replaceType on a non-null wrapper yields the replacement made non-null, so Any? becomes
        // Any. With nullable = true, Any becomes Any?.
        assertEquals(any, dnn.replaceType(any.makeNullable(true)))
        assertEquals(any.makeNullable(true), DefinitelyNotNullType.makeDefinitelyNotNull(t, nullable = true)!!.replaceType(any))
        assertSame(dnn, DefinitelyNotNullType.makeDefinitelyNotNull(dnn))
        assertEquals(tp, DefinitelyNotNullType.makeDefinitelyNotNull(FlexibleType(t, t))!!.underlying)
        // A reified T bounded by a T with a nullable bound is accepted when nullable is requested.
        // A reified T bounded by plain Any is refused with nullable but accepted without it.
        val reifiedNullable = param(true, param(false, any.makeNullable(true)))
        assertNotNull(DefinitelyNotNullType.makeDefinitelyNotNull(reifiedNullable, nullable = true))
        assertNull(DefinitelyNotNullType.makeDefinitelyNotNull(param(true, any), nullable = true))
        assertNotNull(DefinitelyNotNullType.makeDefinitelyNotNull(param(true, any)))
        val captured = CapturedType(TypeProjection(any))
        // A captured type and plain Any are refused. Forcing with forceToMakeDefinitelyNotNull
        // keeps the captured type as the underlying one.
        assertNull(DefinitelyNotNullType.makeDefinitelyNotNull(captured))
        assertNull(DefinitelyNotNullType.makeDefinitelyNotNull(any))
        assertTrue(DefinitelyNotNullType.makeDefinitelyNotNull(captured, forceToMakeDefinitelyNotNull = true)!!.underlying is CapturedType)
    }

    @Test
    fun annotationsFactoryCreatesAttributes() {
        // Empty annotations with no other input give the shared Empty attributes. One annotation
        // gives a single wrapper around it.
        assertSame(TypeAttributes.Empty, AnnotationsFactory.createAttributes(Annotations(emptyList()), null, null))
        val a = Annotations(listOf("Foo"))
        assertEquals(listOf(AnnotationsWrapper(a)), AnnotationsFactory.createAttributes(a, null, null).attributes)
    }
}
