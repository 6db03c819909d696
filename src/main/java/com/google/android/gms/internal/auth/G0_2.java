package com.google.android.gms.internal.auth;

// A named flag; a subclass parses its raw value.
abstract class G0_2 {
    final String b;

    G0_2(C0_2 parent, String name, Object defaultValue, boolean z, Object unused) {
        this.b = name;
    }

    abstract Object a(Object obj);
}
