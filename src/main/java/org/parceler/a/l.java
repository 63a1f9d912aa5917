/*
 * Parcels a SparseArray as its size followed by int key and value pairs, values handed to the
 * abstract a(T, Parcel), with -1 marking a null array.
 */
package org.parceler.a;

import android.os.Parcel;
import android.util.SparseArray;

public abstract class l<T> implements org.parceler.ParcelConverter<SparseArray<T>> {
    public abstract T a(Parcel source);

    public abstract void a(T t, Parcel dest);

    @Override
    public final SparseArray<T> fromParcel(Parcel in) {
        SparseArray<T> sparseArray;
        int size = in.readInt();
        // Any negative size reads back as null, not only the -1 written for null.
        if (size < 0) {
            sparseArray = null;
        } else {
            sparseArray = new SparseArray<T>(size);
            for (int i = 0; i < size; i++) {
                // append fits here because keys come back in the ascending order keyAt gave when
                // writing.
                sparseArray.append(in.readInt(), a(in));
            }
        }
        return sparseArray;
    }

    @Override
    public final void toParcel(SparseArray<T> sparseArray, Parcel parcel) {
        if (sparseArray == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            parcel.writeInt(sparseArray.keyAt(i));
            a(sparseArray.valueAt(i), parcel);
        }
    }
}
