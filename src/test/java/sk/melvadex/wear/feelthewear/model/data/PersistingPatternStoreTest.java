/*
 * Tests the Apps tab's PersistingPatternStore, built over a PreferencePatternStore, with three
 * installed apps. findPatternsMatching returns four fixed special rows, each with its permission
 * arrays and stored pattern. findPatterns returns the apps that have any setting and also refills
 * getAllPatterns with the remaining apps, both filtered by the same text. Blocking is written
 * through the preference store and read back through the persisting store.
 */
package sk.melvadex.wear.feelthewear.model.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.fragments.Screens;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

/** The Apps tab's lists: special rows, filtering, and where blocked apps go. */
@RunWith(RobolectricTestRunner.class)
public class PersistingPatternStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PreferencePatternStore patterns;
    private PersistingPatternStore store;

    @Before
    public void setUp() {
        Screens.installApp("com.chat.app", "Chat");
        Screens.installApp("com.maps.app", "Maps");
        Screens.installApp("org.mail", "Post");
        // Both stores are built over the same context, and the persisting store wraps this
        // instance, so changes made through patterns show up in store lookups.
        patterns = new PreferencePatternStore(context);
        store = new PersistingPatternStore(context, patterns);
    }

    @Test
    public void specialRowsCarryTheirPermissionsAndStoredPatterns() {
        // The stored string "0;500" must come back on the all-apps row as the array {0, 500}.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pattern:com.example.ftw.all", "0;500").commit();
        final List<AppVibratePattern> special = store.findPatternsMatching(null);
        // A null filter returns all four special rows in this fixed order.
        assertEquals(Arrays.asList("com.example.ftw.all", "com.example.ftw.phonecall", "com.example.ftw.phonecall2",
                "sk.samplecoder.ftw.calendar.reminders"), packages(special));
        assertArrayEquals(new long[] {0, 500}, special.get(0).vibratePattern);
        assertNull(special.get(0).permissions);
        for (AppVibratePattern phone : special.subList(1, 3)) {
            assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG}, phone.permissions);
            assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, phone.contactsPermissions);
        }
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR}, special.get(3).permissions);
        assertNull(special.get(3).contactsPermissions);
        // The upper-case query matches both phone-call rows and neither of the others, so the
        // match ignores case.
        assertEquals(Arrays.asList("com.example.ftw.phonecall", "com.example.ftw.phonecall2"),
                packages(store.findPatternsMatching("PHONE CALL")));
    }

    @Test
    public void filterMatchesNameOrPackageIgnoringCaseAndAppsWithASettingComeApart() {
        // A sound URI alone counts as a setting, so Maps moves from the remaining list to the
        // findPatterns result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sound_uri:com.maps.app", "beep").commit();
        assertEquals(Arrays.asList("com.maps.app"), packages(store.findPatterns(null)));
        assertTrue(packages(store.getAllPatterns()).containsAll(Arrays.asList("com.chat.app", "org.mail")));
        assertFalse(packages(store.getAllPatterns()).contains("com.maps.app"));

        // "pOsT" matches org.mail's label "Post" ignoring case. org.mail has no setting, so
        // findPatterns returns nothing and the app appears only among the remaining apps.
        assertEquals(Arrays.asList(), packages(store.findPatterns("pOsT")));
        assertEquals(Arrays.asList("org.mail"), packages(store.getAllPatterns()));
        // This call is made only for its side effect of refilling getAllPatterns. "ORG.M" matches
        // the package name, again ignoring case.
        store.findPatterns("ORG.M");
        assertEquals(Arrays.asList("org.mail"), packages(store.getAllPatterns()));
    }

    @Test
    public void blockedAppsAreListedWithTheirSettingAndLoseTheirPatternUntilANewOne() {
        final AppVibratePattern chat = findRemaining("com.chat.app");
        // Giving chat a pattern first means that blocking it must clear that pattern.
        patterns.setVibratePattern(chat, new long[] {0, 500}, "Single");
        // toggleBlocked returns the new state, and true means chat is now blocked.
        assertTrue(patterns.toggleBlocked(chat));

        // A blocked app is listed with the apps that have a setting, but with a null pattern.
        final AppVibratePattern listed = store.findPatterns("chat").get(0);
        assertTrue(listed.blocked);
        assertNull(listed.vibratePattern);
        // blockPattern on an already blocked app still returns true and leaves it blocked, so it
        // does not toggle.
        assertTrue(patterns.blockPattern(listed));
        assertTrue(listed.blocked);

        // Storing a new pattern clears the block.
        patterns.setVibratePattern(listed, new long[] {0, 250}, "Short");
        assertFalse(store.findPatterns("chat").get(0).blocked);
    }

    /**
     * findPatterns(null) runs first so that getAllPatterns holds the unfiltered remaining apps. An
     * AssertionError naming the package is thrown if it is absent.
     */
    private AppVibratePattern findRemaining(String packageName) {
        store.findPatterns(null);
        for (AppVibratePattern item : store.getAllPatterns()) {
            if (item.packageName.equals(packageName)) {
                return item;
            }
        }
        throw new AssertionError(packageName);
    }

    private static List<String> packages(List<AppVibratePattern> items) {
        final List<String> names = new ArrayList<>();
        for (AppVibratePattern item : items) {
            names.add(item.packageName);
        }
        return names;
    }
}
