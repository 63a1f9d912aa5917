package sk.melvadex.wear.feelthewear.views;

import android.content.SharedPreferences;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Contract for the preferences screen. onPreferenceChanged takes the same SharedPreferences and
 * key pair that a change listener receives.
 */
public interface PreferencesView extends MvpView {
    void onPreferenceChanged(SharedPreferences sharedPreferences, String key);
    void setPreferenceEnabled(boolean enabled);
    void showPreference(String key);
    void showSummary(String key, String summary, String value);
    void showLoading();
    void showDone();
    void showReset();
    void showDefaults();
}
