/*
 * Drives the advanced options screen for one app through the real activity. advanced_mode is
 * turned on, the app's row in the Apps tab is tapped, and the options list shown in
 * main_fragment_container is edited while a per-package SharedPreferences file is checked. The
 * first test covers the quiet hours switch, the minimum interval dialog, and adding and removing
 * named contacts. The second checks that adding a contact on the Phone call row asks for
 * READ_CONTACTS. addContact always uses button1 in the last row of the list.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.melvadex.wear.feelthewear.fragments.Screens.app;
import static sk.melvadex.wear.feelthewear.fragments.Screens.dialog;
import static sk.melvadex.wear.feelthewear.fragments.Screens.find;
import static sk.melvadex.wear.feelthewear.fragments.Screens.list;
import static sk.melvadex.wear.feelthewear.fragments.Screens.row;
import static sk.melvadex.wear.feelthewear.fragments.Screens.settle;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.R;

/** Advanced app options, opened from an Apps tab row in advanced mode. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedAppOptionsFragmentTest {

    @Test
    public void changesAreStoredPerAppAndContactsAreAddedAndRemoved() {
        Screens.installApp("com.chat.app", "Chat");
        Screens.grantNotificationAccess();
        // Advanced mode is stored before launch so the row tap below opens these options.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("advanced_mode", true).commit();
        final MainActivity activity = Screens.launch();
        row(list(find(activity, AppsFragment.class)), "Chat").performClick();
        settle();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_fragment_container).findViewById(R.id.recycler_view);
        // Options live in a file named after the package, so each app keeps its own settings.
        final SharedPreferences settings = app().getSharedPreferences("advanced_app_settings_com.chat.app", Context.MODE_PRIVATE);

        // Lays out the list first so the first child, which holds the switch and the interval
        // field, exists.
        Screens.layOut(list);
        list.getChildAt(0).findViewById(R.id.switch_ignore_quiet_hours).performClick();
        assertTrue(settings.getBoolean("key_ignore_quiet_hours", false));
        list.getChildAt(0).findViewById(R.id.container_minimum_interval_between_vibrations).performClick();
        dialog().getInputEditText().setText("3000");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The typed text is stored as a long; the default -1 shows whether anything was written.
        assertEquals(3000L, settings.getLong("key_minimum_interval_between_vibrations", -1));
        Screens.layOut(list);
        // After a fresh layout the summary shows the stored value followed by ' ms', so 3000 reads
        // '3000 ms'.
        assertEquals("3000 ms", text(list.getChildAt(0), R.id.minimum_interval_between_vibrations_summary));

        addContact(list, "Alice");
        Screens.layOut(list);
        // One contact gives five items and its removal gives four, so each contact adds one row,
        // here at position 3.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Alice", text(list.getChildAt(3), R.id.contact_name));
        assertEquals(1, settings.getStringSet("key_contacts_names_set", null).size());
        // Adding the same name again must leave the set at one entry and only show the toast.
        addContact(list, "Alice");
        assertEquals(app().getString(R.string.toast__contact_already_set_for_this_app),
                ShadowToast.getTextOfLatestToast());

        settle();
        // In a contact row, button1 removes that contact; in the last row it adds one, as
        // addContact uses it.
        list.getChildAt(3).findViewById(android.R.id.button1).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        // After removal the key still holds an empty set, since a missing key would return the
        // null default and fail here.
        assertTrue(settings.getStringSet("key_contacts_names_set", null).isEmpty());
    }

    @Test
    public void addingAPhoneCallContactAsksForTheContactsPermissionItNames() {
        // Granting phone state and call log up front lets the Phone call row open its options, so
        // only contacts is still missing.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("advanced_mode", true).commit();
        Screens.grantNotificationAccess();
        final MainActivity activity = Screens.launch();
        // With rationale on, the app must also explain the permission, which the toast check below
        // covers.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        row(list(find(activity, AppsFragment.class)), "Phone call").performClick();
        settle();
        addContact((RecyclerView) activity.findViewById(R.id.main_fragment_container).findViewById(R.id.recycler_view), null);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("Phone call needs this permission: READ_CONTACTS", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Settles, lays out, and taps the add button in the last row. Given a name, it types it into
     * the dialog and confirms. Given null, it stops after the tap, leaving whatever the tap
     * started.
     */
    private static void addContact(RecyclerView list, String name) {
        settle();
        Screens.layOut(list);
        list.getChildAt(list.getChildCount() - 1).findViewById(android.R.id.button1).performClick();
        if (name == null) {
            return;
        }
        dialog().getInputEditText().setText(name);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
