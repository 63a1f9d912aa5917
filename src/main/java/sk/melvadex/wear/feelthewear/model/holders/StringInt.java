package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type String int.
 *
 */
public final class StringInt {

    /**
     * The Name.
     */
    final public String name;
    /**
     * The Index.
     */
    final public int index;

    /**
     * Instantiates a new String int.
     *
     * @param name  the name
     * @param index the index
     */
    public StringInt(String name, int index) {
        // Both fields are final, so a different name or index needs a new instance.
        this.name = name;
        this.index = index;
    }
}
