package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class y_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<y_2> CREATOR = new z_2();
    final int g;
    public final String h;

    y_2(int i, String str) {
        // The stored version is always 1, whatever value the first argument carries.
        this.g = 1;
        // h must be non-null; a null string throws NullPointerException here.
        this.h = Preconditions.checkNotNull(str);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.g);
        SafeParcelWriter.writeString(parcel, 2, this.h, false);
        // Back-fills the object size into the header opened above.
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public y_2(String str) {
        this(1, str);
    }
}
