package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import sk.melvadex.wear.feelthewear.mvp.state.ViewState;

/**
 * Contract for picking a contact; showNoContacts handles the empty case.
 */
public interface ContactPickerView extends MvpView {
    void showContactChoice(ViewState viewState);
    void showNoContacts();
}
