package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Flag.
 *
 */
public final class Flag {

    /**
     * The Value.
     */
    final public boolean value;

    /**
     * Instantiates a new Flag.
     *
     * @param value the value
     */
    public Flag(boolean value) {
        // The field is final, so a Flag never changes once built.
        this.value = value;
    }

}
