package com.google.android.gms.internal.base;

public interface p_2 {
}
