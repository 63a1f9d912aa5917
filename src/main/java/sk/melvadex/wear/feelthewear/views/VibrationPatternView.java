package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Contract for the vibration pattern screen, covering loading, empty, error and enabled states.
 */
public interface VibrationPatternView extends MvpView {
    void showError();
    void showEmpty();
    void showLoading();
    void setEnabled(boolean enabled);
    void showAdvanced();
}
