/*
 * Checks the Settings tab: that every keyed preference in the preferences XML is present, which
 * changed preferences reach the watch's /prefs data item, the custom chime pattern editor, picking
 * a watch sound, and premium gating of advanced_mode. Each sync test first calls
 * WatchLinkSupport.runWatchSender to drain what the launch queued, so the number it returns later
 * counts only the change just made. Billing is a static double and is forgotten after each test.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.content.res.XmlResourceParser;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.preference.TwoStatePreference;

import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.android.dialogs.VibratePatternPickerDialog;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Launcher;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.WatchLinkSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void forgetBilling() {
        PlayBillingDouble.forget();
    }

    @Test
    public void settingsTabInflatesTheWholePreferenceXml() throws Exception {
        MainActivity activity = Launcher.start().get();
        SettingsFragment settings = Screens.find(activity, SettingsFragment.class);
        XmlResourceParser xml = activity.getResources().getXml(R.xml.preferences);
        int keys = 0;
        // Walks every XML event. Only start tags with an android:key attribute count, and each
        // such key must resolve through findPreference, with the key itself as the failure
        // message.
        for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            String key = e == XmlPullParser.START_TAG ? xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key") : null;
            if (key != null) {
                keys++;
                assertNotNull(key, settings.findPreference(key));
            }
        }
        // Keeps an XML with no keys from passing vacuously.
        assertTrue(keys > 0);
    }

    @Test
    public void onlySyncedKeysPutTheirNewValueIntoThePrefsDataItem() {
        MainActivity activity = Launcher.start().get();
        WearableLink.addNode(new Node("watch", true));
        SettingsFragment settings = Screens.find(activity, SettingsFragment.class);
        // Drains the messages queued by the launch and the new node, so the counts below start
        // from zero.
        WatchLinkSupport.runWatchSender();

        ((MaterialListPreference) settings.findPreference("phone_vibrations_behaviour")).setValue("1");
        // Changing phone_vibrations_behaviour is expected to send nothing. Changing
        // watch_turn_on_screen is expected to send exactly one update carrying its new value.
        assertEquals(0, WatchLinkSupport.runWatchSender());

        ((TwoStatePreference) settings.findPreference("watch_turn_on_screen")).setChecked(true);
        assertEquals(1, WatchLinkSupport.runWatchSender());
        assertTrue(WearableLink.getDataItem("/prefs").getBoolean("watch_turn_on_screen", false));
    }

    @Test
    public void chimeSetToCustomOpensTheEditorWhichSavesAndReopensWithThePattern() {
        // commit() writes synchronously, so the value is already in place when the launch reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("advanced_mode", true).commit();
        MainActivity activity = Launcher.start().get();
        WearableLink.addNode(new Node("watch", true));
        MaterialListPreference chime = (MaterialListPreference) Screens.find(activity, SettingsFragment.class)
                .findPreference("hourly_chime_full_hour_pattern");

        // Setting the value "-10" is expected to open the VibratePatternPickerDialog, whose custom
        // view has the pattern field as child 2.
        chime.setValue("-10");
        VibratePatternPickerDialog editor = Screens.find(activity, VibratePatternPickerDialog.class);
        ((EditText) ((ViewGroup) ((MaterialDialog) editor.getDialog()).getCustomView()).getChildAt(2)).setText("500:250:500");
        ((MaterialDialog) editor.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The typed "500:250:500" is saved with a leading 0 and with semicolons, as
        // "0;500;250;500". The /prefs data item carries the same string.
        assertEquals("0;500;250;500", chime.getSharedPreferences().getString("hourly_chime_full_hour_pattern", null));
        WatchLinkSupport.runWatchSender();
        assertEquals("0;500;250;500", WearableLink.getDataItem("/prefs").getString("hourly_chime_full_hour_pattern", null));

        // Moving to "0" and then selecting "-10" again must reopen the editor with the saved
        // pattern parsed back into the list 0, 500, 250, 500.
        chime.setValue("0");
        chime.setValue("-10");
        assertEquals(Arrays.asList(0L, 500L, 250L, 500L), Screens.find(activity, VibratePatternPickerDialog.class).pattern);
    }

    @Test
    public void pickingAWatchSoundStoresItsUriAndName() {
        MainActivity activity = Launcher.start().get();
        Screens.watchAnswersMeta();
        SettingsFragment settings = Screens.find(activity, SettingsFragment.class);
        Preference sound = settings.findPreference("watch_notify_charging_starts:sound_uri");

        // The click listener is called directly. The looper run then lets the picker's list bind
        // before its first item is tapped.
        sound.getOnPreferenceClickListener().onPreferenceClick(sound);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        picker.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();

        // Item 0 of the picker is expected to be the ringtone "Ring" from the /meta answer. Its
        // URI is stored under the key, and its name under the key plus ":name".
        assertEquals("content://r/ring", sound.getSharedPreferences().getString("watch_notify_charging_starts:sound_uri", null));
        assertEquals("Ring", sound.getSharedPreferences().getString("watch_notify_charging_starts:sound_uri:name", null));
    }

    @Test
    public void premiumPreferencesAreEnabledOnlyByAPurchaseTheBillingServiceReported() {
        PlayBillingDouble.bind();
        // Each launch creates a new activity, so the second one reads the double bound with the
        // default premium SKU. A bound double with no purchase leaves advanced_mode disabled.
        assertFalse(Screens.find(Launcher.start().get(), SettingsFragment.class).findPreference("advanced_mode").isEnabled());
        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        assertTrue(Screens.find(Launcher.start().get(), SettingsFragment.class).findPreference("advanced_mode").isEnabled());
    }
}
