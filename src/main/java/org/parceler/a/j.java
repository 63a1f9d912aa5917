/*
 * Base converter for maps, written as the entry count followed by each key then its value, handed
 * to the abstract a(key, parcel) and b(value, parcel); -1 stands for a null map. Reading fills the
 * map from a() with count pairs.
 */
package org.parceler.a;

import android.os.Parcel;

import java.util.Map;

public abstract class j<K, V, M extends Map<K, V>> implements org.parceler.TypeRangeParcelConverter {
    public abstract M a();

    public abstract K a(Parcel source);

    public abstract V b(Parcel source);

    public abstract void a(K k, Parcel dest);

    public abstract void b(V v, Parcel dest);

    @Override
    public final Object fromParcel(Parcel in) {
        Map m;
        int size = in.readInt();
        if (size == -1) {
            m = null;
        } else {
            m = a();
            for (int i = 0; i < size; i++) {
                // The key is read before the value, matching the write order; a key read twice
                // overwrites its earlier value in the map.
                m.put(a(in), b(in));
            }
        }
        return m;
    }

    @Override
    public final void toParcel(Object input, Parcel parcel) {
        Map<K, V> map = (Map) input;
        if (map == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(map.size());
        for (Map.Entry<K, V> kvEntry : map.entrySet()) {
            a(kvEntry.getKey(), parcel);
            b(kvEntry.getValue(), parcel);
        }
    }
}
