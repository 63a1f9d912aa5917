/*
 * Sends automation broadcasts after ComponentReceiverState turns the receiver on. Each action is
 * COMMAND plus a command name, and each extra is EXTRA plus a field name. Every send idles the
 * main looper so the receiver has run. WatchLinkSupport then collects what reached the single fake
 * watch, and the preferences show the switched settings. The tests cover feel and text-to-speech
 * messages, mute toggles synced through a /prefs data item, and sound volumes set globally, per
 * app, per contact or per named preference, with bad requests ignored.
 */
package sk.melvadex.wear.feelthewear.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.WearableLink;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.WatchLinkSupport;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.ComponentReceiverState;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;

/** The automation commands other apps broadcast, once the Automation screen turned them on. */
@RunWith(RobolectricTestRunner.class)
public class ExternalCommandsReceiverTest {

    private static final String COMMAND = "sk.samplecoder.wear.feelthewear.command.";
    private static final String EXTRA = "sk.samplecoder.wear.feelthewear.extra.";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        WatchLinkSupport.connectWatches("watch");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The receiver is enabled before any command, since commands are handled only once the
        // Automation screen has turned it on.
        new ComponentReceiverState(app).setEnabled(true);
    }

    private void send(Intent command) {
        app.sendBroadcast(command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feelAndTtsCommandsReachTheWatch() throws Exception {
        // The global custom volume, 35, becomes the last field of each feel payload.
        prefs.edit().putInt("custom_sound_volume_value", 35).commit();
        send(new Intent(COMMAND + "FEEL").putExtra(EXTRA + "PATTERN", "500;250")
                .putExtra(EXTRA + "SOUND_URI", "content://sounds/ding"));
        WatchLinkSupport.forward(1);
        // without a pattern extra only the sound goes
        send(new Intent(COMMAND + "FEEL").putExtra(EXTRA + "SOUND_URI", "content://sounds/ding"));
        WatchLinkSupport.forward(2);
        // The "500;250" extra arrives as "0;500;250". Without a pattern extra the first
        // $-separated field is empty and only the sound URI and volume remain.
        assertEquals(Arrays.asList("0;500;250$content://sounds/ding$35", "$content://sounds/ding$35"),
                WatchLinkSupport.texts("/feel"));

        // A TTS command without text starts no service.
        send(new Intent(COMMAND + "TTS"));
        assertNull(shadowOf(app).getNextStartedService());
        // The text, language and volume extras map to the JSON fields text, language_code and
        // sound_volume, and force is set to true.
        send(new Intent(COMMAND + "TTS").putExtra(Intent.EXTRA_TEXT, "Hi").putExtra(EXTRA + "LANGUAGE", "de")
                .putExtra(EXTRA + "SOUND_VOLUME_VALUE", 80));
        WatchLinkSupport.forward(3);
        JSONObject tts = new JSONObject(WatchLinkSupport.texts("/tts").get(0));
        assertEquals("Hi", tts.getString("text"));
        assertEquals("de", tts.getString("language_code"));
        assertEquals(80, tts.getInt("sound_volume"));
        assertTrue(tts.getBoolean("force"));
    }

    @Test
    public void muteCommandsSwitchTheSettingsAndSyncTheWatch() {
        send(new Intent(COMMAND + "MUTE"));
        assertTrue(prefs.getBoolean("mute_vibrations", false));
        WatchLinkSupport.forward(0);
        // The /prefs data item is checked only after it exists, so the test waits for it before
        // reading mute_vibrations.
        WatchLinkSupport.await(() -> WearableLink.getDataItem("/prefs") != null);
        assertTrue(WearableLink.getDataItem("/prefs").getBoolean("mute_vibrations", false));
        send(new Intent(COMMAND + "UNMUTE"));
        assertFalse(prefs.getBoolean("mute_vibrations", true));

        send(new Intent(COMMAND + "TTS_MUTE"));
        assertTrue(prefs.getBoolean("mute_tts", false));
        send(new Intent(COMMAND + "TTS_UNMUTE"));
        assertFalse(prefs.getBoolean("mute_tts", true));
    }

    @Test
    public void soundVolumeCommandSetsTheNamedVolumeAndIgnoresBadValues() {
        AppSettings chat = new PreferenceSettings(app, "com.example.chat");
        // Ann is added first so that a contact-level volume has a contact to attach to.
        chat.addContact("Ann");
        send(volume("global", 55));
        assertEquals(55, prefs.getInt("custom_sound_volume_value", -1));
        // App mode with a package name sets the app's own volume to 66. The next send adds a
        // contact name, so 77 goes to Ann and the app keeps 66.
        send(volume("app", 66).putExtra(EXTRA + "COMMAND_SOUND_VOLUME_APP_PACKAGE_NAME", "com.example.chat"));
        send(volume("app", 77).putExtra(EXTRA + "COMMAND_SOUND_VOLUME_APP_PACKAGE_NAME", "com.example.chat")
                .putExtra(EXTRA + "COMMAND_SOUND_VOLUME_APP_CONTACT_NAME", "Ann"));
        assertEquals(66, chat.getCustomSoundVolume());
        assertEquals(77, chat.getContactVolume("Ann"));
        // Preference mode writes to the key made from the given name plus
        // "_custom_sound_volume_value".
        send(volume("preference", 44).putExtra(EXTRA + "COMMAND_SOUND_VOLUME_PREFERENCE_NAME", "hourly_chime"));
        assertEquals(44, prefs.getInt("hourly_chime_custom_sound_volume_value", -1));

        // A value of 101, an unknown mode and a missing mode are all ignored, so the global volume
        // stays 55.
        send(volume("global", 101));
        send(volume("other", 10));
        send(new Intent(COMMAND + "SOUND_VOLUME").putExtra(EXTRA + "SOUND_VOLUME_VALUE", 10));
        assertEquals(55, prefs.getInt("custom_sound_volume_value", -1));
    }

    /**
     * Builds a SOUND_VOLUME command carrying the given mode and value. Callers add any package,
     * contact or preference name.
     */
    private static Intent volume(String mode, int value) {
        return new Intent(COMMAND + "SOUND_VOLUME").putExtra(EXTRA + "COMMAND_SOUND_VOLUME_MODE", mode)
                .putExtra(EXTRA + "SOUND_VOLUME_VALUE", value);
    }
}
