package sk.melvadex.wear.feelthewear.model.dtos;

import java.util.LinkedList;

/**
 * The type Recyclable.
 *
 */
public final class Recyclable {

    private static final LinkedList<Recyclable> pool = new LinkedList<>();
    /**
     * The Sound volume.
     */
    public int soundVolume;
    /**
     * The Sound uri.
     */
    public String soundUri, /**
     * The Pattern.
     */
    pattern;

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
            // Pooled objects keep their old soundVolume, soundUri and pattern. Callers must overwrite
            // all of them.
            if (pool.size() > 0)
                return pool.removeFirst();
        }
        return new Recyclable();
    }

}
