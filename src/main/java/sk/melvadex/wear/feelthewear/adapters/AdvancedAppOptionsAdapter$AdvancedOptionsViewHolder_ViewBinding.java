/*
 * Connects each widget of the app options row to a public field of AdvancedOptionsViewHolder and
 * routes six clickable areas to that holder's click methods. The constructor looks up every view
 * in source by resource id. The copy-package-name button and the two custom-repetition containers
 * both fill a field and take a click. The vibration pattern, sound and minimum interval containers
 * only take a click. Each clickable view is also kept in a private field here so unbind can remove
 * its listener after clearing the holder's fields, which it does exactly once.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pavelsikun.seekbarpreference.SeekBarPreferenceView;

import sk.melvadex.wear.feelthewear.R;

public class AdvancedAppOptionsAdapter$AdvancedOptionsViewHolder_ViewBinding implements Unbinder {

    private AdvancedAppOptionsAdapter.AdvancedOptionsViewHolder target;
    /**
     * These references are kept only for unbind: each holds a view that got a click listener in
     * the constructor, including the three containers that have no holder field.
     */
    private View copyPackageNameView;
    private View customRepeatIntervalView;
    private View customNumberOfRepeatsView;
    private View vibrationPatternView;
    private View soundView;
    private View minimumIntervalView;

    /**
     * target is the holder whose fields get filled and source is the inflated row. Every lookup is
     * required, so a row layout that lacks any of these ids stops construction with an exception
     * instead of failing later at bind time.
     */
    public AdvancedAppOptionsAdapter$AdvancedOptionsViewHolder_ViewBinding(final AdvancedAppOptionsAdapter.AdvancedOptionsViewHolder target, View source) {
        this.target = target;

        View view;
        // The description string only names the field or method in the error raised when the view
        // is missing or has the wrong class.
        target.appIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'appIcon'", ImageView.class);
        // A single lookup serves both the field and the click handler; castView then checks that
        // this same view is an ImageButton before assigning it.
        view = Utils.findRequiredView(source, R.id.btn_copy_app_package_name_to_clipboard, "field 'buttonCopyAppPackageNameToClipboard' and method 'onClickCopyPackageName'");
        target.buttonCopyAppPackageNameToClipboard = Utils.castView(view, R.id.btn_copy_app_package_name_to_clipboard, "field 'buttonCopyAppPackageNameToClipboard'", ImageButton.class);
        copyPackageNameView = view;
        // The listener captures the final target parameter, not the field, so taps keep reaching
        // the holder until unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickCopyPackageName();
            }
        });
        target.appName = Utils.findRequiredViewAsType(source, R.id.title_app_name, "field 'appName'", TextView.class);
        target.packageName = Utils.findRequiredViewAsType(source, R.id.package_name, "field 'packageName'", TextView.class);
        target.appVibrationPatternName = Utils.findRequiredViewAsType(source, R.id.title_vibrate_pattern_name, "field 'appVibrationPatternName'", TextView.class);
        target.appNotificationSoundName = Utils.findRequiredViewAsType(source, R.id.title_sound, "field 'appNotificationSoundName'", TextView.class);
        // The switches are typed as SwitchCompat here; the adapter attaches their check listeners
        // at bind time, not in this constructor.
        target.useCustomSoundVolumeSwitch = Utils.findRequiredViewAsType(source, R.id.switch_use_custom_sound_volume, "field 'useCustomSoundVolumeSwitch'", SwitchCompat.class);
        target.useCustomSoundVolumeSummary = Utils.findRequiredViewAsType(source, R.id.use_custom_sound_volume_summary, "field 'useCustomSoundVolumeSummary'", TextView.class);
        target.customSoundVolumeSlider = Utils.findRequiredViewAsType(source, R.id.sound_volume_slider, "field 'customSoundVolumeSlider'", SeekBarPreferenceView.class);
        target.minimumIntervalBetweenVibrationsSummary = Utils.findRequiredViewAsType(source, R.id.minimum_interval_between_vibrations_summary, "field 'minimumIntervalBetweenVibrationsSummary'", TextView.class);
        target.ignoreQuietHoursSwitch = Utils.findRequiredViewAsType(source, R.id.switch_ignore_quiet_hours, "field 'ignoreQuietHoursSwitch'", SwitchCompat.class);
        target.ignoreQuietHoursSummary = Utils.findRequiredViewAsType(source, R.id.ignore_quiet_hours_summary, "field 'ignoreQuietHoursSummary'", TextView.class);
        target.allNotificationsSwitch = Utils.findRequiredViewAsType(source, R.id.switch_all_notifications, "field 'allNotificationsSwitch'", SwitchCompat.class);
        target.allNotificationsSummary = Utils.findRequiredViewAsType(source, R.id.ignore_all_notifications_summary, "field 'allNotificationsSummary'", TextView.class);
        target.customRepetitionsSwitch = Utils.findRequiredViewAsType(source, R.id.switch_custom_repetitions, "field 'customRepetitionsSwitch'", SwitchCompat.class);
        target.customRepetitionsCard = Utils.findRequiredViewAsType(source, R.id.card_custom_repetitions, "field 'customRepetitionsCard'", CardView.class);
        // These containers are plain View fields, so no cast is needed; the adapter later sets
        // their enabled state from customRepetitions.
        view = Utils.findRequiredView(source, R.id.container_custom_repeat_interval, "field 'containerCustomRepeatInterval' and method 'onClickCustomRepeatInterval'");
        target.containerCustomRepeatInterval = view;
        customRepeatIntervalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickCustomRepeatInterval();
            }
        });
        target.customRepeatIntervalSummary = Utils.findRequiredViewAsType(source, R.id.custom_repetitions_interval_summary, "field 'customRepeatIntervalSummary'", TextView.class);
        view = Utils.findRequiredView(source, R.id.container_custom_number_of_repeats, "field 'containerCustomNumberOfRepeats' and method 'onClickCustomNumberOfRepeats'");
        target.containerCustomNumberOfRepeats = view;
        customNumberOfRepeatsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickCustomNumberOfRepeats();
            }
        });
        target.customNumberOfRepeatsSummary = Utils.findRequiredViewAsType(source, R.id.custom_repetitions_number_of_repeats_summary, "field 'customNumberOfRepeatsSummary'", TextView.class);
        target.ttsSwitch = Utils.findRequiredViewAsType(source, R.id.switch_tts, "field 'ttsSwitch'", SwitchCompat.class);
        target.ttsCard = Utils.findRequiredViewAsType(source, R.id.card_tts, "field 'ttsCard'", CardView.class);
        target.ttsReadAppsName = Utils.findRequiredViewAsType(source, R.id.switch_tts_read_apps_name, "field 'ttsReadAppsName'", SwitchCompat.class);
        target.ttsReadContactsName = Utils.findRequiredViewAsType(source, R.id.switch_tts_read_contacts_name, "field 'ttsReadContactsName'", SwitchCompat.class);
        target.ttsReadTitle = Utils.findRequiredViewAsType(source, R.id.switch_tts_read_title, "field 'ttsReadTitle'", SwitchCompat.class);
        // The holder has no field for this container or for the next two, so the local reference
        // kept for unbind is the only one that remembers them.
        view = Utils.findRequiredView(source, R.id.container_vibration_pattern, "method 'onClickVibrationPattern'");
        vibrationPatternView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickVibrationPattern();
            }
        });
        view = Utils.findRequiredView(source, R.id.container_sound, "method 'onClickSound'");
        soundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickSound();
            }
        });
        view = Utils.findRequiredView(source, R.id.container_minimum_interval_between_vibrations, "method 'onClickMinimumIntervalBetweenVibrations'");
        minimumIntervalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickMinimumIntervalBetweenVibrations();
            }
        });
    }

    /**
     * Clears every field the constructor filled and detaches all six click listeners, so neither
     * the holder nor the views keep the other reachable through this binding.
     */
    @Override
    public void unbind() {
        AdvancedAppOptionsAdapter.AdvancedOptionsViewHolder target = this.target;
        // target is read into a local and this.target is cleared first, so a second unbind call
        // throws instead of repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any use of these fields through the holder finds null.
        target.appIcon = null;
        target.buttonCopyAppPackageNameToClipboard = null;
        target.appName = null;
        target.packageName = null;
        target.appVibrationPatternName = null;
        target.appNotificationSoundName = null;
        target.useCustomSoundVolumeSwitch = null;
        target.useCustomSoundVolumeSummary = null;
        target.customSoundVolumeSlider = null;
        target.minimumIntervalBetweenVibrationsSummary = null;
        target.ignoreQuietHoursSwitch = null;
        target.ignoreQuietHoursSummary = null;
        target.allNotificationsSwitch = null;
        target.allNotificationsSummary = null;
        target.customRepetitionsSwitch = null;
        target.customRepetitionsCard = null;
        target.containerCustomRepeatInterval = null;
        target.customRepeatIntervalSummary = null;
        target.containerCustomNumberOfRepeats = null;
        target.customNumberOfRepeatsSummary = null;
        target.ttsSwitch = null;
        target.ttsCard = null;
        target.ttsReadAppsName = null;
        target.ttsReadContactsName = null;
        target.ttsReadTitle = null;

        // Each listener is set to null before its reference is dropped; otherwise the view would
        // keep calling an anonymous listener that holds the target.
        copyPackageNameView.setOnClickListener(null);
        copyPackageNameView = null;
        customRepeatIntervalView.setOnClickListener(null);
        customRepeatIntervalView = null;
        customNumberOfRepeatsView.setOnClickListener(null);
        customNumberOfRepeatsView = null;
        vibrationPatternView.setOnClickListener(null);
        vibrationPatternView = null;
        soundView.setOnClickListener(null);
        soundView = null;
        minimumIntervalView.setOnClickListener(null);
        minimumIntervalView = null;
    }
}
