/*
 * Stores a selected language tag under a fixed preference key, or removes that key when the tag is
 * null, so a cleared choice leaves no stored value.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.SharedPreferences;

import sk.melvadex.wear.feelthewear.Navigator;

public final class PreferenceValueSaver implements Navigator.LanguageCallback {
    private final SharedPreferences prefs;
    private final String key;

    public PreferenceValueSaver(SharedPreferences preferences, String prefKey) {
        this.prefs = preferences;
        this.key = prefKey;
    }

    @Override
    public void onLanguageSelected(String tag) {
        SharedPreferences.Editor editor = prefs.edit();
        if (tag != null) {
            editor.putString(key, tag);
        } else {
            editor.remove(key);
        }

        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }
}
