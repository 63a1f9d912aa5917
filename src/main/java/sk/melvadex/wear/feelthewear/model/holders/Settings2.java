package sk.melvadex.wear.feelthewear.model.holders;

import java.util.Set;

import sk.melvadex.android.billing.util.Purchase;

/**
 * The type Settings 2.
 *
 */
public final class Settings2 {

    /**
     * The Tags.
     */
    public Set<String> tags;
    /**
     * The Title.
     */
    public String title;
    /**
     * The Active.
     */
    public boolean active;
    /**
     * The Position.
     */
    public int position;
    /**
     * The Purchase.
     */
    public Purchase purchase;


}
