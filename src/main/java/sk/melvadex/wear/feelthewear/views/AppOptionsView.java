package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

/**
 * Contract for the per-app options screen. showPatternLists takes three separate lists: filtered
 * patterns, phone call patterns and all patterns.
 */
public interface AppOptionsView extends MvpView {

    void setVibrateForAll(boolean responsive, boolean vibrateForAllNotifications);
    void setIgnoreQuietHours(boolean ignoreQuietHours);

    void showPatternDetails(AppVibratePattern detailsPattern);
    void showPatternLists(List<AppVibratePattern> filteredPatterns, List<AppVibratePattern> phoneCallPatterns, List<AppVibratePattern> allPatterns);
    void updatePatternAt(int patternIndex, AppVibratePattern appVibratePattern);
    void showPatternSaved(AppVibratePattern appVibratePattern);

    void showIntervalPicker();
    void showPermissionsDenied();
    void showCountPicker();
    void showVolumePicker();
    void showContactPicker();

    void showSoundsNotSupported();

    void showSoundPicker();

    void showLoading();

    void showRepeatPicker();

    void showNameDialog();

    boolean hasPackage(String packageName);
}
