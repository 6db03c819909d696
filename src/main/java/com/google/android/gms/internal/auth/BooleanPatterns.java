package com.google.android.gms.internal.auth;

import java.util.regex.Pattern;

final class BooleanPatterns {
    static final Pattern TRUE_PATTERN = Pattern.compile("1|true|t|yes|y|on", Pattern.CASE_INSENSITIVE);
    static final Pattern FALSE_PATTERN = Pattern.compile("0|false|f|no|n|off", Pattern.CASE_INSENSITIVE);

    private BooleanPatterns() {
    }
}
