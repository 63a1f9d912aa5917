/*
 * Base converter for collections: toParcel writes the size, then hands each item in iteration
 * order to the abstract a(item, parcel), writing -1 for a null collection. fromParcel gets an
 * empty collection from a() and adds size items obtained from a(Parcel), so item reads must
 * consume exactly what each item write produced.
 */
package org.parceler.a;

import android.os.Parcel;

import java.util.Collection;

public abstract class d<T, C extends Collection<T>> implements org.parceler.TypeRangeParcelConverter {
    public abstract C a();

    public abstract T a(Parcel source);

    public abstract void a(T item, Parcel dest);

    @Override
    public final Object fromParcel(Parcel in) {
        Collection c;
        int size = in.readInt();
        if (size == -1) {
            c = null;
        } else {
            c = a();
            for (int i = 0; i < size; i++) {
                c.add(a(in));
            }
        }
        return c;
    }

    @Override
    public final void toParcel(Object input, Parcel parcel) {
        Collection<T> collection = (Collection) input;
        if (collection == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(collection.size());
        for (T item : collection) {
            a(item, parcel);
        }
    }
}
