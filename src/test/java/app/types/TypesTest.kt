package app.types

import app.annotations.Annotations
import app.checker.CapturedType
import app.descriptors.impl.TypeParameterDescriptorImpl
import org.junit.Assert.*
import org.junit.Test

class TypesTest {
    private val any = SimpleTypeImpl(TypeConstructor("Any"))

    private fun param(reified: Boolean, bound: KotlinType) =
        SimpleTypeImpl(TypeConstructor("T", TypeParameterDescriptorImpl(reified, listOf(bound))))

    @Test
    fun makeDefinitelyNotNull() {
        val tp = param(false, any)
        val t = tp.makeNullable(true)
        val dnn = DefinitelyNotNullType.makeDefinitelyNotNull(t)!!
        assertEquals("T & Any", dnn.toString())
        assertFalse(dnn.underlying.isMarkedNullable)
        assertSame(dnn, DefinitelyNotNullType.makeDefinitelyNotNull(dnn))
        assertEquals(tp, DefinitelyNotNullType.makeDefinitelyNotNull(FlexibleType(t, t))!!.underlying)
        val reifiedNullable = param(true, param(false, any.makeNullable(true)))
        assertNotNull(DefinitelyNotNullType.makeDefinitelyNotNull(reifiedNullable, nullable = true))
        assertNull(DefinitelyNotNullType.makeDefinitelyNotNull(param(true, any), nullable = true))
        assertNotNull(DefinitelyNotNullType.makeDefinitelyNotNull(param(true, any)))
        val captured = CapturedType(TypeProjection(any))
        assertNull(DefinitelyNotNullType.makeDefinitelyNotNull(captured))
        assertNull(DefinitelyNotNullType.makeDefinitelyNotNull(any))
        assertTrue(DefinitelyNotNullType.makeDefinitelyNotNull(captured, forceToMakeDefinitelyNotNull = true)!!.underlying is CapturedType)
    }

    @Test
    fun definitelyNotNullNullabilityAndCopies() {
        val t = param(false, any)
        val dnn = DefinitelyNotNullType.makeDefinitelyNotNull(t, nullable = true)!!
        assertSame(dnn, dnn.makeNullable(false))
        assertEquals(t.makeNullable(true), dnn.makeNullable(true))
        assertEquals(t.makeNullable(true), dnn.withNullability(true))
        val attrs = AnnotationsFactory.createAttributes(Annotations(listOf("A")), null, null)
        val copy = dnn.withNewAttributes(attrs) as DefinitelyNotNullType
        assertSame(attrs, copy.attributes)
        assertSame(attrs, dnn.replaceAttributes(attrs).attributes)
        assertEquals(any.makeNullable(true), copy.replaceType(any))
        assertEquals(any.makeNullable(true), dnn.replaceDelegate(t).replaceType(any))
        assertEquals(any, DefinitelyNotNullType.makeDefinitelyNotNull(t)!!.replaceType(any.makeNullable(true)))
    }

    @Test
    fun annotationsFactoryCreatesAttributes() {
        assertSame(TypeAttributes.Empty, AnnotationsFactory.createAttributes(Annotations(emptyList()), null, null))
        val a = Annotations(listOf("Foo"))
        assertEquals(listOf(AnnotationsWrapper(a)), AnnotationsFactory.createAttributes(a, null, null).attributes)
    }

    @Test
    fun delegatingSubstitutionForwardsEveryQuery() {
        val projection = TypeProjection(any)
        val filtered = Annotations(listOf("Kept"))
        val inner = object : TypeSubstitution() {
            override fun get(key: KotlinType) = if (key == any) projection else null
            override fun isEmpty() = true
            override fun filterAnnotations(annotations: Annotations) = filtered
            override fun approximates() = true
            override fun prepareTopLevelType(topLevelType: KotlinType, position: Position) =
                if (position == Position.OUT) any else topLevelType
        }
        val sub = object : DelegatingSubstitution(inner) {}
        assertSame(projection, sub[any])
        assertNull(sub[param(false, any)])
        assertTrue(sub.isEmpty() && sub.approximates())
        assertSame(filtered, sub.filterAnnotations(Annotations(emptyList())))
        assertSame(any, sub.prepareTopLevelType(param(false, any), Position.OUT))
    }
}
