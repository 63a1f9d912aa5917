/*
 * Supplies a ViewPager with four fixed tabs. Titles are read from string resources in the
 * constructor, getItem creates the fragment for a position and also stores it in fragments, and
 * the static getTabId translates a page position into a BaseMainActivity tab id. Titles, getItem
 * cases and getTabId cases share the same index order.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import sk.melvadex.wear.feelthewear.BaseMainActivity;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.fragments.AppsFragment;
import sk.melvadex.wear.feelthewear.fragments.PremiumFragment;
import sk.melvadex.wear.feelthewear.fragments.SettingsFragment;
import sk.melvadex.wear.feelthewear.fragments.VibrationsHistoryFragment;

/**
 * ViewPager Adapter
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length fixes the page count at 4. Index order must match getItem and getTabId.
     */
    public final String[] titles = new String[4];
    /**
     * Holds the fragment most recently created for each position; every getItem call replaces the
     * stored one.
     */
    private final Fragment[] fragments;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.titles[0] = context.getResources().getString(R.string.tab__apps_title);
        this.titles[1] = context.getResources().getString(R.string.tab__settings_title);
        this.titles[2] = context.getResources().getString(R.string.tab__premium_title);
        this.titles[3] = context.getResources().getString(R.string.tab__vibrations_history);

        // Sized from titles, so it always has one slot per page.
        this.fragments = new Fragment[titles.length];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end give a null title instead of throwing. A negative position is not
        // guarded.
        return position < titles.length ? titles[position] : null;
    }

    /**
     * Creates a new fragment instance on every call. FragmentPagerAdapter calls getItem only when
     * it has no fragment for that position. A position outside 0..3 skips the switch and throws
     * when the array is read.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: fragments[position] = AppsFragment.newInstance();
                break;
            case 1: fragments[position] = SettingsFragment.newInstance();
                break;
            case 2: fragments[position] = PremiumFragment.newInstance();
                break;
            case 3: fragments[position] = VibrationsHistoryFragment.newInstance();
                break;
        }

        return fragments[position];
    }

    /**
     * Positions 0..3 map to the tab ids in BaseMainActivity.TabIds. Any other position gets
     * NONE.
     */
    public static int getTabId(int position) {
        // The order of these cases must stay in step with the titles array and getItem.
        switch (position) {
            case 0: return BaseMainActivity.TabIds.APPS;
            case 1: return BaseMainActivity.TabIds.SETTINGS;
            case 2: return BaseMainActivity.TabIds.PREMIUM;
            case 3: return BaseMainActivity.TabIds.VIBRATIONS_HISTORY;
            default: return BaseMainActivity.TabIds.NONE;
        }
    }
}
