package sk.melvadex.wear.feelthewear.views;

import android.database.Cursor;

import com.hannesdorfmann.mosby.mvp.MvpView;

import sk.melvadex.wear.feelthewear.model.dtos.NotificationVibration;

/**
 * Contract for the apps list. Rows come from the Cursor passed to showCursor, not from a list.
 */
public interface AppsListView extends MvpView {
    void showCursor(Cursor cursor);
    void showApp(NotificationVibration vibration);
    void setShowSystem(boolean showSystem);
    void showFilter(String filter);
    void setSorted(boolean sorted);
    void setSelectable(boolean selectable);
    void showEmpty();
    void showError();
    void showLoading();
    void showRefresh();
    void showDone();
    void showClose();
}
