package com.google.android.gms.internal.auth;

import android.util.Log;

final class BooleanFlag extends PhenotypeFlag {
    BooleanFlag(FlagFactory parent, String name, Boolean defaultValue, boolean z) {
        super(parent, name, defaultValue, true, null);
    }

    // Parses the raw flag text into a Boolean; logs and returns null when it is neither form.
    @Override
    final Object parse(Object obj) {
        // The true pattern is tested first, so text matching both patterns yields TRUE.
        if (BooleanPatterns.TRUE_PATTERN.matcher((CharSequence) obj).matches()) {
            return Boolean.TRUE;
        }
        if (BooleanPatterns.FALSE_PATTERN.matcher((CharSequence) obj).matches()) {
            return Boolean.FALSE;
        }
        Log.e("PhenotypeFlag", "Invalid boolean value for " + name + ": " + (String) obj);
        // Callers receive null for text matching neither pattern.
        return null;
    }
}
