package com.google.android.gms.internal.auth;

// A named flag; a subclass parses its raw value.
abstract class PhenotypeFlag {
    final String name;

    PhenotypeFlag(FlagFactory parent, String name, Object defaultValue, boolean z, Object unused) {
        this.name = name;
    }

    abstract Object parse(Object obj);
}
