package com.google.android.gms.internal.base;

public abstract class s {
    private static final p_2 a = new r_2(null);
    /**
     * Volatile so every thread reading through a() sees the latest assigned value.
     */
    private static volatile p_2 b = s.a;

    public static p_2 a() {
        return b;
    }
}
