package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Name code.
 *
 */
public final class NameCode {

    /**
     * The Alias.
     */
    final public String alias;
    /**
     * The Name.
     */
    final public String name;
    /**
     * The Code.
     */
    final public int code;

    /**
     * Instantiates a new Name code.
     *
     * @param name  the name
     * @param alias the alias
     * @param code  the code
     */
    public NameCode(String name, String alias, int code) {
        // The arguments come as name then alias, the reverse of the field order. Swapped call
        // sites mix the two strings.
        this.alias = alias;
        this.name = name;
        this.code = code;
    }
}
