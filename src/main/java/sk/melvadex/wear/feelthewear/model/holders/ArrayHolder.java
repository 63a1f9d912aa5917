package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Array holder.
 *
 */
public final class ArrayHolder {

    /**
     * The Id.
     */
    final public int id;
    /**
     * The Names.
     */
    final public String[] names;
    /**
     * The Offsets.
     */
    final public int[] offsets;


    /**
     * Instantiates a new Array holder.
     *
     * @param id   the id
     * @param str  the str
     * @param dint the dint
     */
    public ArrayHolder(int id, String[] str, int[] dint) {
        this.id = id;
        // Both arrays are kept as passed, not copied, so later changes by the caller show here.
        names = str;
        offsets = dint;
    }
}
