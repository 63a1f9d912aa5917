/*
 * Final, concrete Item subclass that adds no fields or behavior.
 */
package sk.melvadex.wear.feelthewear.items;

public final class SimpleItem extends Item {
}
