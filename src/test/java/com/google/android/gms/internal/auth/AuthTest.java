package com.google.android.gms.internal.auth;

import static org.junit.Assert.*;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    @Test
    public void y2IsReadBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new y_2("account").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        y_2 read = y_2.CREATOR.createFromParcel(parcel);
        assertEquals("account", read.h);
        assertEquals(1, read.g);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void z0_2ParsesTrueFalseOrNeither() {
        z0_2 flag = new z0_2(new C0_2(), "flag", false, false);
        assertEquals(Boolean.TRUE, flag.a("true"));
        assertEquals(Boolean.TRUE, flag.a("1"));
        assertEquals(Boolean.FALSE, flag.a("False"));
        assertNull(flag.a("maybe"));
    }
}
