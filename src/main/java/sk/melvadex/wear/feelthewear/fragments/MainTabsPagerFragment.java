package sk.melvadex.wear.feelthewear.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import org.greenrobot.eventbus.EventBus;

import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.adapters.MainPagerAdapter;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.model.holders.StringInt;
import sk.melvadex.wear.feelthewear.presenter.WatchStatePresenter;
import sk.melvadex.wear.feelthewear.views.SwitchView;

/**
 * Main fragment showing a pager with tabs.
 * <p>
 * Use the {@link MainTabsPagerFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class MainTabsPagerFragment extends MvpFragmentNative implements TabLayout.OnTabSelectedListener, SearchView.OnQueryTextListener, SwitchView {

    /**
     * Page and tab views are bound in onCreateView and cleared by unbind, so both are null outside
     * that window.
     */
    @BindView(R.id.pager)
    ViewPager m_Pager;
    @BindView(R.id.tab_indicator)
    TabLayout m_TabIndicator;

    MainPagerAdapter pagerAdapter;
    /**
     * Static, so it outlives the fragment for the rest of the process. -1 means not measured yet.
     * The stored value is the reverse of the mode shown: MODE_SCROLLABLE means the tabs fit and
     * are shown fixed, and MODE_FIXED means they don't fit and are shown scrollable.
     */
    static int tabMode = -1;

    private MenuItem searchItem;

    @Override
    public final MvpPresenter createPresenter() {
        Activity activity = getActivity();
        return new WatchStatePresenter(
                new SharedAppSettings(activity),
                new MemoryWatchDataCache(activity));
    }

    public static MainTabsPagerFragment newInstance() {
        MainTabsPagerFragment fragment = new MainTabsPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().
                inflate(R.layout.fragment_main_tabs_pager, container, false);
        ButterKnife.bind(this, view);

        pagerAdapter = new MainPagerAdapter(getActivity(), getChildFragmentManager());
        m_Pager.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side of the current one alive, so swiping between tabs
        // doesn't destroy and rebuild them.
        m_Pager.setOffscreenPageLimit(6);
        m_TabIndicator.setupWithViewPager(m_Pager);

        // Set as scrollable mode by default.
        // It means tabs doesn't even have to fill the whole screen,
        // next tabs will be scrolled in the next swipe.
        if (tabMode == TabLayout.MODE_SCROLLABLE) {
            // Tabs were measured earlier in this session and fit the screen,
            // show them fixed, taking the whole width of the screen.
            m_TabIndicator.setTabMode(TabLayout.MODE_FIXED);
            m_TabIndicator.setTabGravity(TabLayout.GRAVITY_FILL);
        } else if (tabMode == TabLayout.MODE_FIXED) {
            // Tabs were measured earlier in this session and don't fit the screen,
            // show them scrollable.
            m_TabIndicator.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            // Tabs were not measured in this session yet.
            // Post to the UI looper so the tabs are laid out with their text
            // before measuring them and choosing the tab mode.
            m_TabIndicator.setTabMode(TabLayout.MODE_SCROLLABLE);

            // Tab widths are zero until layout has run, so measuring waits for a posted runnable.
            // Until then the tabs show scrollable.
            m_TabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    // Post observed, test if the tab can be in fixed mode.
                    // Do this after views were measured.
                    // Make sure we do nothing on detached fragment
                    Activity activity = getActivity();
                    // The runnable can run after the fragment was removed or the activity closed,
                    // and then there is nothing to measure.
                    if (activity == null || isDetached() || isRemoving() ||
                            activity.isDestroyed() ||
                            activity.isFinishing()) return;

                    // Get the DISPLAY width
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int widestTabWidth = 0;

                    for (int idx = 0; idx < pagerAdapter.titles.length; idx++) {
                        // Get the tab of the position and measure
                        View tab =
                                ((ViewGroup) m_TabIndicator.getChildAt(0)).getChildAt(idx);
                        int tabWidth = tab.getWidth();
                        if (tabWidth > widestTabWidth) {
                            widestTabWidth = tabWidth;
                        }
                    }

                    // Integer share per tab. For example, a 1080 px display with 4 titles gives
                    // 270 px each; a widest tab of 250 px fits and switches to fixed, while 300 px
                    // keeps scrolling.
                    if (widestTabWidth <= metrics.widthPixels / pagerAdapter.titles.length) {
                        tabMode = TabLayout.MODE_SCROLLABLE;
                        // If each tab fits its share of the screen width,
                        // show them in normal full fixed mode
                        m_TabIndicator.setTabMode(TabLayout.MODE_FIXED);
                        m_TabIndicator.setTabGravity(TabLayout.GRAVITY_FILL);

                    } else {
                        tabMode = TabLayout.MODE_FIXED;
                        // Some tab is wider than its share of the screen width,
                        // keep the tabs scrollable.
                        m_TabIndicator.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
        }
        m_TabIndicator.addOnTabSelectedListener(this);

        // Without this, onCreateOptionsMenu is never called and the search item never exists.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_screen, menu);
        searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // Show the search text in white.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        // The search text field is looked up by id and may be absent, in which case the default
        // colors stay.
        if (searchEditText != null) {
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setHintTextColor(Color.WHITE);
        }
        searchView.setOnQueryTextListener(this);

        // setSearchEnabled does nothing while searchItem is null, so the presenter is updated only
        // after the menu item has been assigned above.
        super.onCreateOptionsMenu(menu, inflater);
        ((WatchStatePresenter) presenter).updateEnabled(MainPagerAdapter.getTabId(m_Pager.getCurrentItem()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The view is reached through the presenter and only while attached; otherwise the
            // click does nothing.
            case R.id.sounds_manager: {
                WatchStatePresenter watchStatePresenter = (WatchStatePresenter) presenter;
                if (watchStatePresenter.isViewAttached()) {
                    watchStatePresenter.getView().showSoundsManager();
                }
                break;
            }
            case R.id.automate:
                // commitAllowingStateLoss lets the switch happen even after state was saved, at
                // the cost of the transaction possibly being lost on restore.
                Navigator.getActivity().getFragmentManager().
                        beginTransaction().
                        replace(R.id.main_fragment_container, AutomationFragment.newInstance()).
                        addToBackStack(null).commitAllowingStateLoss();
        }
        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setTitle(R.string.app_name);
        ((WatchStatePresenter) presenter).updateEnabled(MainPagerAdapter.getTabId(m_Pager.getCurrentItem()));
    }

    @Override
    public final void showPremiumTab() {
        // Jumps to the page at index 2 with a smooth scroll.
        m_Pager.setCurrentItem(2, true);
    }

    @Override
    public final void setSearchEnabled(boolean enabled) {
        if (searchItem != null) {
            // Collapses first, so a hidden item never leaves an expanded search view behind.
            searchItem.collapseActionView();
            searchItem.setEnabled(enabled);
            searchItem.setVisible(enabled);
        }
    }

    @Override
    public final void showSoundsManager() {
        Navigator.getActivity().getFragmentManager().beginTransaction().
                replace(R.id.main_fragment_container, SoundsManagerFragment.newInstance()).
                addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Updates the presenter for the position of the given tab.
     *
     * @param tab The tab
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        ((WatchStatePresenter) presenter).updateEnabled(MainPagerAdapter.getTabId(tab.getPosition()));
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Collapses the search item.
     *
     * @return always <code>false</code>
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        searchItem.collapseActionView();
        return false;
    }

    /**
     * Posts the query text together with the current tab on the event bus.
     *
     * @param newText the content of the query text field.
     * @return always <code>false</code>
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        // Query callbacks can arrive after the views were unbound, and then nothing is posted.
        if (m_Pager != null) {
            int currentTabPosition = m_Pager.getCurrentItem();
            int currentTabId = MainPagerAdapter.getTabId(currentTabPosition);
            // Subscribers get the query paired with the current tab's id, not its position.
            EventBus.getDefault().post(new StringInt(newText, currentTabId));
        }
        return false;
    }
}
