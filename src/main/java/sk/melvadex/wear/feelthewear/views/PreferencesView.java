/*
 * Declares the calls the settings presenter makes: enabling, resetting or saving preferences by
 * key, disabling unsupported ones and showing restart or revert notices.
 */
package sk.melvadex.wear.feelthewear.views;

import android.content.SharedPreferences;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface PreferencesView extends MvpView {
    void onPreferenceChanged(SharedPreferences sharedPreferences, String key);
    void setPreferenceEnabled(boolean enabled);
    void resetPreference(String key);
    void savePreference(String key, String value, String title);
    void showRestartNeeded();
    void showPatternRevertedToDefault();
    void disableUnsupportedPreferences();
    void updateQuietHoursTimesEnabled();
}
