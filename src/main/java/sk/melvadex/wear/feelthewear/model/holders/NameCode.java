package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Name code.
 *
 */
public final class NameCode {

    /**
     * The Contact name.
     */
    final public String contactName;
    /**
     * The Package name.
     */
    final public String packageName;
    /**
     * The Volume.
     */
    final public int volume;

    /**
     * Instantiates a new Name code.
     *
     * @param packageName the package name
     * @param contactName the contact name
     * @param volume      the volume
     */
    public NameCode(String packageName, String contactName, int volume) {
        // The arguments come as packageName then contactName, the reverse of the field order.
        // Swapped call sites mix the two strings.
        this.contactName = contactName;
        this.packageName = packageName;
        this.volume = volume;
    }
}
