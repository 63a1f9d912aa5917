package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Label.
 *
 */
public final class Label {

    /**
     * The Text.
     */
    public String text;

}
