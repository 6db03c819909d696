package com.google.android.gms.internal.base;

import static org.junit.Assert.*;

import org.junit.Test;

public class BaseTest {
    @Test
    public void sAndL2() {
        assertTrue(s.a() instanceof r_2);
        assertSame(s.a(), s.a());
        assertEquals(10, new l_2().a);
    }
}
