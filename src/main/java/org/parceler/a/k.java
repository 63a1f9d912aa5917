/*
 * Wraps a nullable value behind a one-int flag: -1 means null, 1 means the abstract a(T, Parcel)
 * output follows, and fromParcel calls a(Parcel) only when the flag is not -1.
 */
package org.parceler.a;

import android.os.Parcel;

public abstract class k<T> implements org.parceler.ParcelConverter<T> {
    public abstract T a(Parcel source);

    public abstract void a(T t, Parcel dest);

    @Override
    public final T fromParcel(Parcel in) {
        if (in.readInt() == -1) {
            return null;
        }
        return a(in);
    }

    @Override
    public final void toParcel(T input, Parcel parcel) {
        if (input == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(1);
        a(input, parcel);
    }
}
