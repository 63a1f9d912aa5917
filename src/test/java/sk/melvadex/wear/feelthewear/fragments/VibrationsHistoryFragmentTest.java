/*
 * Robolectric tests of the History tab, reached by launching the app and finding the history
 * fragment. setUp installs two apps, turns history logging on in the default preferences and logs
 * one vibration for each app, with a short pause between them. One test checks row order and the
 * floating button that switches history off and back on, reading the empty-state message from the
 * fragment's centered title. The other opens row menus, picks actions by index and checks their
 * effects in preferences and on the clipboard, so menu order matters.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.melvadex.wear.feelthewear.fragments.Screens.app;
import static sk.melvadex.wear.feelthewear.fragments.Screens.find;
import static sk.melvadex.wear.feelthewear.fragments.Screens.list;
import static sk.melvadex.wear.feelthewear.fragments.Screens.row;
import static sk.melvadex.wear.feelthewear.fragments.Screens.rows;
import static sk.melvadex.wear.feelthewear.fragments.Screens.settle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistoryStore;
import sk.melvadex.wear.feelthewear.model.db.DatabaseHelper;

/** The History tab, from the launcher intent, over vibrations the app logged. */
@RunWith(RobolectricTestRunner.class)
public class VibrationsHistoryFragmentTest {

    @Before
    public void setUp() throws InterruptedException {
        Screens.installApp("com.chat.app", "Chat");
        Screens.installApp("com.maps.app", "Maps");
        // The flag must be committed before logging, because VibrationHistoryStore writes nothing
        // while history is off.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("sk.example.wear.feelthewear.keys.KEY_VIBRATIONS_HISTORY_ENABLED", true).commit();
        final VibrationHistoryStore history = new VibrationHistoryStore(app());
        // The table lives in the shared database, so it is emptied here and the list then holds
        // exactly the two rows logged below.
        DatabaseHelper.getDatabase(app()).delete("vibrations_history", null, null);
        history.logVibration("com.chat.app", "Hi", 1, "msg", 0, null, "");
        // The pause keeps the two timestamps apart, so Maps is strictly newer than Chat and the
        // newest-first order checked later is fixed.
        Thread.sleep(20);
        // Only the Maps record carries a contact, "Bob", which the copy action later reads back
        // from the clipboard.
        history.logVibration("com.maps.app", "Route", 2, "nav", 0, "Bob", "");
    }

    @Test
    public void listsNewestFirstAndTheFabTurnsHistoryOffAndOn() {
        final VibrationsHistoryFragment fragment = find(Screens.launch(), VibrationsHistoryFragment.class);
        final RecyclerView list = list(fragment);
        assertEquals(Arrays.asList("Maps", "Chat"), rows(list));

        // The first click turns history off, which both deletes every logged row and switches the
        // center text to the prompt to enable history.
        fragment.getView().findViewById(R.id.fab).performClick();
        settle();
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app()), "vibrations_history"));
        assertEquals(app().getString(R.string.text__enable_vibrations_history), centerText(fragment));

        // The second click turns history on again, but the rows are gone, so the message is the
        // enabled-but-empty one.
        fragment.getView().findViewById(R.id.fab).performClick();
        settle();
        assertEquals(app().getString(R.string.text__vibrations_history_enabled_but_no_records_yet), centerText(fragment));
    }

    @Test
    public void rowActionsCopyTheContactRemoveThePatternAndBlockTheApp() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putString("pattern:com.chat.app", "0;500").putString("sound_uri:com.chat.app", "beep").commit();
        final VibrationsHistoryFragment fragment = find(Screens.launch(), VibrationsHistoryFragment.class);
        row(list(fragment), "Maps").performClick();
        // Action index 4 of the Maps row menu copies the row's contact, so "Bob" becomes the
        // primary clip.
        Screens.pick(4);
        final ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list(fragment), "Chat").performClick();
        // Index 1 asks for confirmation. The negative button removes only the pattern key and
        // leaves the app's sound_uri in place.
        Screens.pick(1);
        Screens.dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(prefs.contains("pattern:com.chat.app"));
        assertEquals("beep", prefs.getString("sound_uri:com.chat.app", null));

        row(list(fragment), "Chat").performClick();
        // Index 0 blocks the app, which is stored as a true block:<package> preference.
        Screens.pick(0);
        assertTrue(prefs.getBoolean("block:com.chat.app", false));
    }

    /**
     * Empty-state messages are shown in the view with android.R.id.title, so this reads whatever
     * message the fragment currently displays.
     */
    private static String centerText(VibrationsHistoryFragment fragment) {
        return ((TextView) fragment.getView().findViewById(android.R.id.title)).getText().toString();
    }
}
