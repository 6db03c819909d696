/*
 * Robolectric tests for a parcelable string and a boolean flag parser. The parcel round trip
 * checks the value, a version of 1, and that reading consumes exactly what was written.
 */
package com.google.android.gms.internal.auth;

import static org.junit.Assert.*;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    @Test
    public void stringParcelableIsReadBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new StringParcelable("account").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StringParcelable read = StringParcelable.CREATOR.createFromParcel(parcel);
        assertEquals("account", read.value);
        assertEquals(1, read.version);
        // Reading must stop exactly at the end of the written data, so nothing is left unread.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void booleanFlagParsesTrueFalseOrNeither() {
        BooleanFlag flag = new BooleanFlag(new FlagFactory(), "flag", false, false);
        // parse accepts "true" and "1", reads "False" despite its capital, and gives null for
        // "maybe".
        assertEquals(Boolean.TRUE, flag.parse("true"));
        assertEquals(Boolean.TRUE, flag.parse("1"));
        assertEquals(Boolean.FALSE, flag.parse("False"));
        assertNull(flag.parse("maybe"));
    }
}
