/*
 * Writes a boolean array to a Parcel as its length followed by the elements, with -1 in place of
 * the length standing for null, and reads it back in the same layout.
 */
package org.parceler.a;

import android.os.Parcel;

public final class b implements org.parceler.ParcelConverter<boolean[]> {
    @Override
    public final boolean[] fromParcel(Parcel in) {
        boolean[] array;
        int length = in.readInt();
        if (length == -1) {
            array = null;
        } else {
            array = new boolean[length];
            in.readBooleanArray(array);
        }
        return array;
    }

    @Override
    public final void toParcel(boolean[] array, Parcel parcel) {
        if (array == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(array.length);
        parcel.writeBooleanArray(array);
    }
}
