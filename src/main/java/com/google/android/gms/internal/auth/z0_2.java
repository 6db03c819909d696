package com.google.android.gms.internal.auth;

import android.util.Log;

final class z0_2 extends G0_2 {
    z0_2(C0_2 parent, String name, Boolean defaultValue, boolean z) {
        super(parent, name, defaultValue, true, null);
    }

    // Parses the raw flag text into a Boolean; logs and returns null when it is neither form.
    @Override
    final Object a(Object obj) {
        // The true pattern is tested first, so text matching both patterns yields TRUE.
        if (f0_2.c.matcher((CharSequence) obj).matches()) {
            return Boolean.TRUE;
        }
        if (f0_2.d.matcher((CharSequence) obj).matches()) {
            return Boolean.FALSE;
        }
        Log.e("PhenotypeFlag", "Invalid boolean value for " + b + ": " + (String) obj);
        // Callers receive null for text matching neither pattern.
        return null;
    }
}
