package sk.melvadex.wear.feelthewear.model.holders;

/**
 * The type Marker.
 *
 */
public final class Marker {
}
