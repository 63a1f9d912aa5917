/*
 * Tests per-app contact settings for one package through PreferenceSettings. A contact's pattern
 * and volume are found only by an exact name match until exact matching is switched off for that
 * contact. After that, any notification name that contains the contact's name, ignoring case,
 * finds them. The other tests cover adding contacts, and two per-app flags that are mirrored into
 * string sets in the default preferences.
 */
package sk.melvadex.wear.feelthewear.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;

/** Per-app contacts: how a notification's contact name finds a stored contact. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contactsMatchExactlyUnlessSwitchedOffThenByContainedNameIgnoringCase() {
        final PreferenceSettings settings = new PreferenceSettings(context, "com.chat.app");
        settings.setContactPattern("Bob", "0;500", "Single");
        settings.setContactVolume("Bob", 40);
        assertEquals("0;500", settings.getContactPattern("Bob"));
        // "Bob Smith" is not an exact match, so there is no pattern, and the volume lookup gives
        // 75 instead of Bob's 40.
        assertNull(settings.getContactPattern("Bob Smith"));
        assertEquals(75, settings.getContactVolume("Bob Smith"));

        settings.setContactMatchExactly("Bob", false);
        // "Family: BOB smith" contains "bob" when case is ignored, so both Bob's pattern and his
        // volume of 40 are found.
        assertEquals("0;500", settings.getContactPattern("Family: BOB smith"));
        assertEquals(40, settings.getContactVolume("Family: BOB smith"));
        // "Alice" contains no stored contact name, so the result is still null.
        assertNull(settings.getContactPattern("Alice"));

        // The stored record shows the name, the pattern string and the matching flag as they were
        // set.
        final VibratePatternRecord record = settings.getContacts().get(0);
        assertEquals("Bob", record.contactName);
        assertEquals("0;500", record.vibratePatternString);
        assertFalse(record.matchNameExactly);

        // After the only contact is removed, hasContacts turns false and no lookup finds it.
        settings.removeContact("Bob");
        assertFalse(settings.hasContacts());
        assertNull(settings.getContactPattern("Bob"));
    }

    @Test
    public void aContactIsAddedOnceAndEmptyNamesNever() {
        final PreferenceSettings settings = new PreferenceSettings(context, "com.chat.app");
        // addContact returns true only when it adds a name. A repeated name or an empty one
        // returns false, and the non-ASCII name is stored unchanged.
        assertTrue(settings.addContact("Žofia"));
        assertFalse(settings.addContact("Žofia"));
        assertFalse(settings.addContact(""));
        assertEquals("Žofia", settings.getContacts().get(0).contactName);
        assertEquals(1, settings.getContacts().size());
    }

    @Test
    public void ignoringQuietHoursAndVibratingForAllAreMirroredInTheSharedAppSets() {
        final PreferenceSettings settings = new PreferenceSettings(context, "com.chat.app");
        settings.setIgnoreQuietHours(true);
        settings.setVibrateForAllNotifications(true);
        // Turning either flag on adds the package to the matching shared string set.
        assertEquals(Collections.singleton("com.chat.app"), PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("quiet_hours_ignore_apps", null));
        // Turning the flag off removes the package but leaves an empty set rather than a missing
        // key, while the other set keeps its entry.
        settings.setIgnoreQuietHours(false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("quiet_hours_ignore_apps", null).isEmpty());
        assertEquals(Collections.singleton("com.chat.app"), PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("vibrate_for_all_notifications_apps", null));
    }
}
