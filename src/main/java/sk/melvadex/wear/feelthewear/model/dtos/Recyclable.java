package sk.melvadex.wear.feelthewear.model.dtos;

import java.util.LinkedList;

/**
 * The type Recyclable.
 *
 */
public final class Recyclable {

    private static final LinkedList<Recyclable> pool = new LinkedList<>();
    /**
     * The Code.
     */
    public int code;
    /**
     * The Detail.
     */
    public String detail, /**
     * The Label.
     */
    label;

    /**
     * Recycle.
     */
    public final void recycle() {
        // The pool is shared across threads, so every access locks it.
        synchronized (pool) {
            pool.add(this);
        }
    }

    /**
     * Obtain recyclable.
     *
     * @return the recyclable
     */
    public static Recyclable obtain() {
        synchronized (pool) {
            // Pooled objects keep their old code, detail and label. Callers must overwrite all of
            // them.
            if (pool.size() > 0)
                return pool.removeFirst();
        }
        return new Recyclable();
    }

}
