/*
 * A subclass of P.h_2 that only fixes its constructor argument to 10.
 */
package com.google.android.gms.internal.base;

public final class l_2 extends P.h_2 {
    public l_2() {
        super(10);
    }
}
