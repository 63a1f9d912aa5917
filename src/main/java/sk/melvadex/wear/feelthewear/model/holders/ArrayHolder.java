package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Array holder.
 *
 */
public final class ArrayHolder {

    /**
     * The Request code.
     */
    final public int requestCode;
    /**
     * The Permissions.
     */
    final public String[] permissions;
    /**
     * The Grant results.
     */
    final public int[] grantResults;


    /**
     * Instantiates a new Array holder.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    public ArrayHolder(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        // Both arrays are kept as passed, not copied, so later changes by the caller show here.
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
