/*
 * Abstract base type for list items; it declares no members.
 */
package sk.melvadex.wear.feelthewear.items;

public abstract class Item {
}
