package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Named toggle.
 *
 */
public final class NamedToggle {


    /**
     * The Level.
     */
    public int level;
    /**
     * The Text.
     */
    public String text;
    /**
     * The Flag.
     */
    public boolean flag;
}
