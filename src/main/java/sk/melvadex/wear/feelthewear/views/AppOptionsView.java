/*
 * Declares what the apps list presenter drives on screen: loading and list visibility, mute and
 * block states, single-row updates, keyboard hiding, notification access prompts and the contacts
 * permission flow.
 */
package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

/**
 * Contract for the apps list screen. showPatternLists takes three separate lists: filtered
 * patterns, phone call patterns and all patterns.
 */
public interface AppOptionsView extends MvpView {

    void showVibrationsMuted(boolean muted, boolean showToast);
    void showAppBlocked(boolean blocked);

    void showPermissionsRationale(AppVibratePattern pattern);
    void showPatternLists(List<AppVibratePattern> filteredPatterns, List<AppVibratePattern> phoneCallPatterns, List<AppVibratePattern> allPatterns);
    /**
     * Refreshes one row by its list position instead of passing all three lists again.
     */
    void updatePatternAt(int patternIndex, AppVibratePattern appVibratePattern);
    void requestPermissions(AppVibratePattern appVibratePattern);

    void hideLoading();
    void showNotificationAccessToggle();
    void showBlockingNotAvailable();
    void showCannotTestBlockedApp();
    void showNotificationAccessRequest();

    void showList();

    void showPermissionsDenied();

    void showLoading();

    void hideList();

    void hideKeyboard();

    /**
     * The only query here; every other method pushes state to the screen.
     */
    boolean shouldShowPermissionRationale(String permission);
}
