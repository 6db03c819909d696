package com.google.android.gms.internal.base;

final class r_2 implements p_2 {
    r_2(Object unused) {
    }
}
