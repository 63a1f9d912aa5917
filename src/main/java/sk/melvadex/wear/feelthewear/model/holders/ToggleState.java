package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Toggle state.
 *
 */
public final class ToggleState {

    /**
     * The Enabled.
     */
    public boolean enabled;
    /**
     * The Count.
     */
    public int count;
}
