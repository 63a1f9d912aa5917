package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Contract for the main tabs screen: opening the Premium tab or the sounds manager, and enabling
 * the search item.
 */
public interface SwitchView extends MvpView {
    void showPremiumTab();
    void showSoundsManager();
    void setSearchEnabled(boolean enabled);
}
