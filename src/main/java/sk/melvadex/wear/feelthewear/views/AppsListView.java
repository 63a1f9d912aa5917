package sk.melvadex.wear.feelthewear.views;

import android.database.Cursor;

import com.hannesdorfmann.mosby.mvp.MvpView;

import sk.melvadex.wear.feelthewear.model.dtos.NotificationVibration;

/**
 * Contract for the vibrations history list. Rows come from the Cursor passed to showCursor, not
 * from a list.
 */
public interface AppsListView extends MvpView {
    void showCursor(Cursor cursor);
    void showItemActions(NotificationVibration vibration);
    void showAppBlocked(boolean blocked);
    void showContactNameCopied(String contactName);
    void hideProgress(boolean fromPull);
    void showProgress(boolean fromPull);
    void showHistoryDisabled();
    void showNoRecords();
    void showNoReportData();
    void showNoEmailApp();
    void showAppAlreadyBlocked();
    void showNoContactName();
}
