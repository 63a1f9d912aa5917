package sk.melvadex.wear.feelthewear.model.dtos;

/**
 * The type Id holder.
 *
 */
public final class IdHolder {
    /**
     * The Id.
     */
    public long id;
}
