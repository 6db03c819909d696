package com.google.android.gms.internal.base;

public abstract class s {
    private static final p_2 DEFAULT = new r_2(null);
    /**
     * Volatile so every thread reading through get() sees the latest assigned value.
     */
    private static volatile p_2 current = s.DEFAULT;

    public static p_2 get() {
        return current;
    }
}
