package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Contract for a two-state switch; setChecked sets the state directly.
 */
public interface SwitchView extends MvpView {
    void showOn();
    void showOff();
    void setChecked(boolean checked);
}
