/*
 * Parcels a char array as its length followed by the elements; -1 in place of the length marks
 * null, and fromParcel sizes the array from the length before reading into it.
 */
package org.parceler.a;

import android.os.Parcel;

public final class c implements org.parceler.ParcelConverter<char[]> {
    @Override
    public final char[] fromParcel(Parcel in) {
        char[] array;
        int length = in.readInt();
        if (length == -1) {
            array = null;
        } else {
            array = new char[length];
            in.readCharArray(array);
        }
        return array;
    }

    @Override
    public final void toParcel(char[] array, Parcel parcel) {
        if (array == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(array.length);
            parcel.writeCharArray(array);
        }
    }
}
