package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import sk.melvadex.wear.feelthewear.mvp.state.ViewState;

/**
 * Contract for the main screen: it shows the watch state and can ask the watch for its data
 * again.
 */
public interface ContactPickerView extends MvpView {
    void showWatchState(ViewState viewState);
    void requestWatchMetaData();
}
