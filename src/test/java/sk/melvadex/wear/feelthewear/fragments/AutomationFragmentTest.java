/*
 * Checks the automation screen, which switches ExternalCommandsReceiver on and off through the
 * package manager and copies command and extra names to the clipboard. Each open() launches a new
 * MainActivity and picks the automate menu item, so between opens only billing, the clipboard and
 * the component's enabled setting carry over. Binding with no SKU leaves premium off, binding the
 * premium SKU turns it on, and forget runs after every test. The last test ties the parts together
 * by sending the copied text as a broadcast action and checking that the enabled receiver acts on
 * it.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Launcher;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.receivers.ExternalCommandsReceiver;

@RunWith(RobolectricTestRunner.class)
public class AutomationFragmentTest {

    @After
    public void forgetBilling() {
        PlayBillingDouble.forget();
    }

    /**
     * Prefix of the command actions the copy buttons must produce; each expected text below is
     * this prefix plus a suffix.
     */
    private static final String COMMAND = "sk.samplecoder.wear.feelthewear.command.";
    /**
     * Prefix of the extra names; the only parameter without it is the TTS text, which uses
     * Intent.EXTRA_TEXT.
     */
    private static final String EXTRA = "sk.samplecoder.wear.feelthewear.extra.";

    @Test
    public void showsTheReceiverOffAndTheFabTurnsItOnOnlyWithPremium() {
        // A bound service with no purchases, so premium is off.
        PlayBillingDouble.bind();
        AutomationFragment automation = open();
        // The receiver starts off and the screen shows the disabled notice.
        assertEquals(automation.getString(R.string.text__automation_disabled_notice), automation.m_AutomationStateTextView.getText().toString());

        click(automation, R.id.fab);
        // Without premium the FAB leaves the component disabled and opens the go-premium dialog
        // instead.
        assertFalse(receiverOn());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_go_premium_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        // A new activity is opened after each bind so the screen starts with the billing just
        // bound.
        automation = open();
        click(automation, R.id.fab);
        assertTrue(receiverOn());
        assertEquals(automation.getString(R.string.text__automation_enabled_notice), automation.m_AutomationStateTextView.getText().toString());
        PlayBillingDouble.bind();
        automation = open();
        click(automation, R.id.fab);
        // With premium gone again, the FAB still turns an enabled receiver off.
        assertFalse(receiverOn());
    }

    @Test
    public void eachCopyButtonPutsTheNameTheReceiverAcceptsOnTheClipboard() {
        AutomationFragment automation = open();
        // Each row pairs a copy button with the exact text it must put on the clipboard; several
        // parameter buttons share the same SOUND_VOLUME_VALUE name.
        Object[][] buttons = {
                {R.id.btn_external_command_mute_copy_action, COMMAND + "MUTE"},
                {R.id.btn_external_command_unmute_copy_action, COMMAND + "UNMUTE"},
                {R.id.btn_external_command_mute_tts_copy_action, COMMAND + "TTS_MUTE"},
                {R.id.btn_external_command_unmute_tts_copy_action, COMMAND + "TTS_UNMUTE"},
                {R.id.btn_external_command_feel_copy_action, COMMAND + "FEEL"},
                {R.id.btn_external_command_sound_volume_copy_action, COMMAND + "SOUND_VOLUME"},
                {R.id.btn_external_command_tts_copy_action, COMMAND + "TTS"},
                {R.id.btn_external_command_feel__parameter_vibration_copy_action, EXTRA + "PATTERN"},
                {R.id.btn_external_command_feel__parameter_sound_uri_copy_action, EXTRA + "SOUND_URI"},
                {R.id.btn_external_command_feel__parameter_sound_volume_copy_action, EXTRA + "SOUND_VOLUME_VALUE"},
                {R.id.btn_external_command_sound_volume__parameter_sound_volume_copy_action, EXTRA + "SOUND_VOLUME_VALUE"},
                {R.id.btn_external_command__sound_volume__parameter_mode_copy_action, EXTRA + "COMMAND_SOUND_VOLUME_MODE"},
                {R.id.btn_external_command__sound_volume__parameter_preference_name_copy_action, EXTRA + "COMMAND_SOUND_VOLUME_PREFERENCE_NAME"},
                {R.id.btn_external_command__sound_volume__parameter_app_package_name_copy_action, EXTRA + "COMMAND_SOUND_VOLUME_APP_PACKAGE_NAME"},
                {R.id.btn_external_command__sound_volume__parameter_contact_name_copy_action, EXTRA + "COMMAND_SOUND_VOLUME_APP_CONTACT_NAME"},
                {R.id.btn_external_command_tts__parameter_text_copy_action, Intent.EXTRA_TEXT},
                {R.id.btn_external_command__tts__parameter_language_copy_action, EXTRA + "LANGUAGE"},
                {R.id.btn_external_command_tts__parameter_sound_volume_copy_action, EXTRA + "SOUND_VOLUME_VALUE"},
        };
        for (Object[] button : buttons) {
            click(automation, (Integer) button[0]);
            assertEquals(button[1], clipboard());
            // The expected toast depends on the copied text: names starting with COMMAND get the
            // command toast and all others the parameter toast, so the EXTRA_TEXT row gets the
            // parameter one.
            assertEquals(automation.getString(((String) button[1]).startsWith(COMMAND)
                            ? R.string.toast__automation_command_was_copied_into_the_clipboard
                            : R.string.toast__parameter_for_command_was_copied_into_the_clipboard),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aCopiedCommandSentAsBroadcastRunsOnceTheScreenTurnedTheReceiverOn() {
        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        AutomationFragment automation = open();
        click(automation, R.id.fab);
        // Turning the receiver on first and then copying MUTE leaves the full action name on the
        // clipboard.
        click(automation, R.id.btn_external_command_mute_copy_action);
        Context app = RuntimeEnvironment.getApplication();

        assertTrue(receiverOn());
        // The clipboard text itself becomes the broadcast action, which shows that the copied name
        // is one the enabled receiver handles.
        app.sendBroadcast(new Intent(clipboard()));
        // Idling delivers the broadcast before the preference is read.
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mute_vibrations", false));
    }

    private static AutomationFragment open() {
        MainActivity activity = Launcher.start().get();
        // Selecting the automate item swaps in AutomationFragment, which find then locates in this
        // activity.
        shadowOf(activity).clickMenuItem(R.id.automate);
        return Screens.find(activity, AutomationFragment.class);
    }

    private static void click(AutomationFragment automation, int id) {
        automation.getView().findViewById(id).performClick();
        // Idling after each click delivers toasts, dialogs and component changes before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which fails with an exception if nothing was
        // copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean receiverOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the explicit enabled state counts, so the default state a fresh install reports
        // reads as off.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ExternalCommandsReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
