package com.google.android.gms.internal.auth;

import java.util.regex.Pattern;

final class f0_2 {
    static final Pattern c = Pattern.compile("1|true|t|yes|y|on", Pattern.CASE_INSENSITIVE);
    static final Pattern d = Pattern.compile("0|false|f|no|n|off", Pattern.CASE_INSENSITIVE);

    private f0_2() {
    }
}
