/*
 * Wraps one non-null string as a safe-parcelable object that writes a version field and the string
 * into a Parcel under the field ids 1 and 2. Both constructors set the version to 1, and CREATOR
 * handles reading it back.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringParcelable> CREATOR = new StringParcelableCreator();
    final int version;
    public final String value;

    StringParcelable(int i, String str) {
        this.version = 1;
        // value must be non-null; a null string throws NullPointerException here.
        this.value = Preconditions.checkNotNull(str);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header marks where this object's fields begin so that finishObjectHeader can fill in
        // their total length, so every field write must fall between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        SafeParcelWriter.writeString(parcel, 2, this.value, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public StringParcelable(String str) {
        this(1, str);
    }
}
