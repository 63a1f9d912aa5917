package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Enabled.
 *
 */
public final class  Enabled {

    /**
     * The Value.
     */
    final public boolean value;

    /**
     * Instantiates a new Enabled.
     *
     * @param value the value
     */
    public Enabled(boolean value) {
        // The field is final, so the value is fixed at construction.
        this.value = value;
    }

}
