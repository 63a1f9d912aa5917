/*
 * Static front end for the app's dialogs, pickers and outgoing intents, all shown on one current
 * Activity held through a weak reference. Most methods get that Activity from getActivity, build a
 * MaterialDialog or an intent, and report the user's choice through one of the nested callback
 * interfaces. List choices pass through SingleChoiceListener and ButtonClickListener into
 * ItemPickCallback. currentActivity must be set, and its Activity still alive, before these
 * methods run, or getActivity throws. Callbacks are checked for null before use, except the one
 * passed to showLanguagePicker.
 */
package sk.melvadex.wear.feelthewear;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sk.melvadex.android.dialogs.VibratePatternPickerDialog;
import sk.melvadex.wear.feelthewear.fragments.AdvancedAppOptionsFragment;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.NotificationVibration;
import sk.melvadex.wear.feelthewear.model.holders.Marker;

public final class Navigator {
    /**
     * Weak, so holding it does not keep a destroyed Activity alive. Once that Activity is
     * collected, getActivity throws.
     */
    static WeakReference<Activity> currentActivity;

    /**
     * Throws RuntimeException, with a different message for a reference that was never set and for
     * an Activity that has been collected. Callers therefore never receive null.
     */
    public static Activity getActivity() {
        if (null == currentActivity)
            throw new RuntimeException("Navigator's weak Activity is null");

        Activity result = currentActivity.get();
        if (null == result)
            throw new RuntimeException("Navigator's Activity is null");
        return result;
    }

    /**
     * The positive button only posts a Marker on the default EventBus, and whoever subscribes to
     * it acts on the choice. The negative button just dismisses the dialog.
     */
    public static void showGoPremiumDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dlg_go_premium_title)
                .content(R.string.dlg_go_premium_text)
                .positiveText(R.string.dlg_go_premium_btn_positive)
                .negativeText(R.string.dlg_go_premium_btn_negative)
                .autoDismiss(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                        EventBus.getDefault().post(new Marker());
                    }
                })
                .show();
    }

    /**
     * Replaces the contents of main_fragment_container and adds the change to the back stack, so
     * Back returns to the previous fragment. commitAllowingStateLoss lets the commit go through
     * even after the Activity has saved its state.
     */
    public static void showAdvancedAppOptions(AppVibratePattern appVibrationData) {
        getActivity().getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment_container, AdvancedAppOptionsFragment.newInstance(appVibrationData))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the preset names from R.array.vibrate_patterns_names and maps the tapped index to a
     * clone of the matching Patterns array, so a caller may change the result without altering the
     * preset. The sound button appears only when canSelectSound is true. The remove button appears
     * only when currentPattern is non-empty.
     */
    public static void showVibratePatternPicker(final boolean forceShowCustomPatternPicker, final long[] currentPattern,
                                                boolean canSelectSound, final VibratePatternCallback callback) {
        final Activity activity = getActivity();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(R.string.dlg_pick_vibration_pattern_title)
                .positiveText(R.string.dlg_pick_vibration_pattern_button_cancel)
                .autoDismiss(true)
                .items(R.array.vibrate_patterns_names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public final void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        long[] chosenPattern = null;
                        String chosenPatternName = null;
                        try {
                            // A failed name lookup is swallowed: the name stays null, but the
                            // pattern is still reported.
                            chosenPatternName = activity.getResources().getStringArray(R.array.vibrate_patterns_names)[which];
                        } catch (Throwable throwable) {
                        }

                        // An index above 7 falls to default and is reported with cancelled false
                        // and a null pattern.
                        switch (which) {
                            case 0:
                                chosenPattern = Patterns.VibrationPatterns.singlePulse.clone();
                                break;
                            case 1:
                                chosenPattern = Patterns.VibrationPatterns.doublePulse.clone();
                                break;
                            case 2:
                                chosenPattern = Patterns.VibrationPatterns.triplePulse.clone();
                                break;
                            case 3:
                                chosenPattern = Patterns.VibrationPatterns.shortSinglePulse.clone();
                                break;
                            case 4:
                                chosenPattern = Patterns.VibrationPatterns.shortDoublePulse.clone();
                                break;
                            case 5:
                                chosenPattern = Patterns.VibrationPatterns.shortTriplePulse.clone();
                                break;
                            case 6:
                                chosenPattern = Patterns.VibrationPatterns.tinySinglePulse.clone();
                                break;
                            case 7:
                                // custom pattern entry, only available when the callback allows it
                                if ((null == callback) || (!callback.canPickSound())) {
                                    showGoPremiumDialog();
                                    return;
                                }
                                // Returns early so the custom dialog's listener, not this method,
                                // reports the result, and onPatternChosen is not called twice.
                                showCustomPatternDialog(forceShowCustomPatternPicker, currentPattern, callback);
                                return;
                            default:
                                break;
                        }

                        if (null != callback)
                            callback.onPatternChosen(false, chosenPattern, chosenPatternName);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                        if (null != callback)
                            callback.onSoundPickerClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                        if (null != callback)
                            callback.onRemovePatternClick();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                        // The positive button carries the cancel label, so it reports cancelled
                        // with no pattern. Back-cancel below does the same.
                        if (null != callback)
                            callback.onPatternChosen(true, null, null);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (null != callback)
                            callback.onPatternChosen(true, null, null);
                    }
                });

        // The neutral handler is always attached, but the button only shows when it has text, so
        // onSoundPickerClick can fire only when canSelectSound is true.
        if (canSelectSound)
            dialogBuilder.neutralText(R.string.dlg__pick_vibration_pattern_neutral_button_sound_picker);

        if ((null != currentPattern) && (currentPattern.length > 0))
            dialogBuilder.negativeText(R.string.dlg_pick_vibration_pattern_button_remove_pattern);

        dialogBuilder.show();
    }

    /**
     * Opens VibratePatternPickerDialog. With forceShowInput set, the dialog starts from a copy of
     * currentPattern, or from an empty list when that is null. A saved pattern with fewer than two
     * values only shows a toast. A longer one is copied into a long[] and named from its text
     * form.
     */
    public static void showCustomPatternDialog(boolean forceShowInput, final long[] currentPattern, final VibratePatternCallback callback) {
        final Activity activity = getActivity();
        VibratePatternPickerDialog dialog = new VibratePatternPickerDialog();

        dialog.showInput = forceShowInput;

        if (dialog.showInput) {
            dialog.resetPattern();
            dialog.pattern.clear();

            if (null != currentPattern) {
                for (long patternItem : currentPattern) {
                    dialog.pattern.add(patternItem);
                }
            }
        }

        dialog.listener = new VibratePatternPickerDialog.PatternListener() {
            @Override
            public final void onPatternSaved(List<Long> pattern) {
                if ((null == pattern) || (pattern.size() < 2)) {
                    Toast.makeText(activity, R.string.toast_custom_vibration_pattern_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    long[] newPattern = new long[pattern.size()];
                    for (int i = 0; i < newPattern.length; i++)
                        newPattern[i] = pattern.get(i);

                    String fullName = Notifications.PatternFormat.patternToString(newPattern);
                    // The name is the formatted pattern without its first two characters, so
                    // patternToString must return at least two characters here or substring
                    // throws.
                    String name = fullName.substring(2, fullName.length());

                    if (null != callback)
                        callback.onPatternChosen(false, newPattern, name);
                }
            }

            @Override
            public final void onPatternCancelled() {
                if (null != callback)
                    callback.onPatternChosen(true, null, null);
            }
        };

        dialog.show(activity.getFragmentManager(), "VibratePatternPickerDialog");
    }

    /**
     * Only the first known watch is used. With no known watch nothing is shown, not even a toast.
     * includeStateSounds chooses the ringtone sounds over the notification sounds.
     */
    public static void showSoundPicker(WatchDataCache cache, String selectedSoundName, boolean includeStateSounds, SoundPickCallback callback) {
        Set<String> knownWatchKeys = cache.getKnownWatchKeys();
        if (knownWatchKeys.size() > 0) {
            String watchKey = knownWatchKeys.iterator().next();
            Map<String, String> sounds;

            if (includeStateSounds)
                sounds = cache.getRingtoneSounds(watchKey);
            else
                sounds = cache.getNotificationSounds(watchKey);

            // A watch that returns no map and one that returns an empty map get the same "no
            // sounds" toast.
            if (null == sounds || sounds.size() == 0) {
                Toast.makeText(getActivity(), R.string.toast__connected_watch_does_not_support_sounds, Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<String> keys = new ArrayList<>(sounds.keySet());
                // -1 preselects nothing. indexOf also gives -1 when the saved name is not among
                // the watch's sounds, so an outdated selection is simply not highlighted.
                int initialSelection = -1;

                if (null != selectedSoundName) {
                    initialSelection = keys.indexOf(selectedSoundName);
                }

                // canRemove is true, so the dialog has a remove button whose press reaches
                // onCleared through onNeutralClick.
                showListDialog(R.string.dlg__sounds_picker_title, keys, initialSelection, true, new ItemPickCallback() {
                    @Override
                    public final void onItemSelected(int which) {
                        // keys was built from this same map, so each index the dialog reports
                        // names a key present in sounds.
                        String soundName = keys.get(which);
                        String soundUri = sounds.get(soundName);
                        if (null != callback)
                            callback.onSoundSelected(soundUri, soundName);
                    }

                    @Override
                    public final void onNeutralClick() {
                        if (null != callback)
                            callback.onCleared();
                    }
                });
            }
        }
    }

    /**
     * Lists the first known watch's TTS voices after a leading default entry, and reports the
     * chosen language key, or null for the default entry. A null voice map means the voices are
     * still being fetched, so only a toast is shown. With no known watch, nothing is shown.
     */
    public static void showLanguagePicker(final WatchDataCache cache, String selectedLanguage, final LanguageCallback callback) {
        final Activity activity = getActivity();
        Set<String> knownWatchKeys = cache.getKnownWatchKeys();
        if (knownWatchKeys.size() > 0) {
            String watchKey = knownWatchKeys.iterator().next();
            Map<String, String> extras = cache.getTtsVoices(watchKey);

            if (null == extras) {
                Toast.makeText(activity, R.string.toast__tts_languages_are_being_retrieved_from_watch, Toast.LENGTH_SHORT).show();
            } else {
                // Keys and display names are copied in the same pass, so index i of langs belongs
                // to index i of names, which is dialog row i plus one.
                ArrayList<String> langs = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (Map.Entry<String, String> item : extras.entrySet()) {
                    langs.add(item.getKey());
                    names.add(item.getValue());
                }

                // Example: voices {en, de} with selectedLanguage "de" gives indexOf 1, shifted
                // below to row 2. A null or unknown language gives -1, shifted to row 0, which
                // preselects the default entry.
                int chosen = -1;
                if (null != selectedLanguage) {
                    chosen = langs.indexOf(selectedLanguage);
                }

                // index 0 is the "default" entry
                chosen++;

                List<String> allItems = new ArrayList<>(2);
                allItems.add(activity.getResources().getString(R.string.string__default));
                allItems.addAll(names);

                // canRemove is false, so there is no neutral button and the empty onNeutralClick
                // is never reached from this dialog.
                showListDialog(R.string.prefs__app_language_dialog_title, allItems, chosen,
                        false, new ItemPickCallback() {
                            @Override
                            public final void onItemSelected(int which) {
                                if (which == 0) {
                                    callback.onLanguageSelected(null);
                                } else {
                                    // Subtracting one undoes the shift for the default entry:
                                    // dialog row 2 returns langs.get(1).
                                    String language = langs.get(which - 1);

                                    callback.onLanguageSelected(language);
                                }
                            }

                            @Override
                            public final void onNeutralClick() {
                            }
                        });
            }
        }
    }

    public static void openPlayStoreListing() {
        Activity activity = getActivity();

        try {
            String packageName = "sk.melvadex.wear.feelthewear".replace(".debug", "");

            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Only a BaseMainActivity can install the watch app. With any other current Activity this does
     * nothing.
     */
    public static void openWatchPlayStore() {
        Activity activity = getActivity();
        if (activity instanceof BaseMainActivity) {
            ((BaseMainActivity) activity).installWearApp();
        }
    }

    /**
     * Returns false only when no app can take the chooser intent. It returns true when nvd or its
     * appVibratePattern is null, even though nothing is sent.
     */
    public static boolean sendFeedbackEmail(NotificationVibration nvd) {
        boolean result = true;
        Activity activity = getActivity();

        // Builds a plain-text report with the device build fields, the OS version, an optional
        // services version and the notification's details. It then offers the report through a
        // chooser of apps that handle mailto.
        if ((null != nvd) && (null != nvd.appVibratePattern)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            intent.setData(Uri.parse("mailto:feedback@feelthewear.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feel The Wear report");

            StringBuilder sb = new StringBuilder();
            sb.append("Phone manufacturer: ").append(Build.MANUFACTURER).append("\n")
                    .append("Phone brand: ").append(Build.BRAND).append("\n")
                    .append("Phone model: ").append(Build.MODEL).append("\n")
                    .append("Phone device name: ").append(Build.DEVICE).append("\n")
                    .append("Phone product name: ").append(Build.PRODUCT).append("\n").append("\n");
            sb.append("System version code: ").append(Build.VERSION.SDK_INT).append("\n")
                    .append("System version name: ").append(Build.VERSION.RELEASE).append("\n");
            // Any failure while reading the services version is swallowed, so the report is still
            // sent, just without that line.
            try {
                String gmsVersion = Helpers.getGmsVersion(getActivity());
                if (null != gmsVersion) {
                    sb.append("Google Play Services version: ").append(gmsVersion);
                }
            } catch (Throwable throwable) {
            }
            sb.append("\n\n");

            new MemoryWatchDataCache(activity);
            sb.append("\n\n");

            sb.append("Notification info:\n\n")
                    .append("App name: ").append(nvd.appVibratePattern.appName).append("\n")
                    .append("Package name: ").append(nvd.appVibratePattern.packageName).append("\n")
                    .append("Notification Title: ").append(nvd.notificationTitle).append("\n")
                    .append("Notification ID: ").append(nvd.notificationId).append("\n")
                    .append("Notification category: ").append(nvd.notificationCategory).append("\n")
                    .append("Repeat #: ").append(nvd.repeatNumber).append("\n")
                    .append("\n")
                    .append("Extras dump: ").append(nvd.bundleDump).append("\n")
                    .append("\n\n\n");

            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            try {
                // The chooser lets the user pick an app each time. If no app can take the intent,
                // the caught exception turns that into a false return.
                intent = Intent.createChooser(intent, activity.getString(R.string.dlg__send_feedback_title));
                if (intent != null) {
                    activity.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Opens the system screen where notification access is granted. Nothing is reported back.
     */
    public static void openNotificationListenerSettings() {
        getActivity().startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Choosing the positive button dismisses the dialog before its index (0, POSITIVE's ordinal)
     * is passed to the callback.
     */
    public static void showConfirmDialog(int titleResId, int messageResId,
        int positiveResId, final ItemPickCallback callback) {
        Activity activity = getActivity();

        // Only a positive button is defined and no cancel listener is set, so Back or a tap
        // outside the dialog closes it without calling the callback.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(titleResId)
                .autoDismiss(true)
                .content(messageResId)
                .positiveText(positiveResId)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        if (null != callback)
                            callback.onItemSelected(which.ordinal());
                    }
                });

        dialogBuilder.show();
    }

    /**
     * Single-choice list: a tap dismisses the dialog and reports the index through
     * SingleChoiceListener, while the cancel-labelled negative button only dismisses. A
     * selectedIndex of -1 starts with nothing checked. With canRemove, a remove-labelled neutral
     * button calls onNeutralClick.
     */
    public static void showListDialog(int titleResId, Collection<String> items, int selectedIndex, boolean canRemove,
                                      final ItemPickCallback callback) {
        Activity activity = getActivity();
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(titleResId)
                .negativeText(R.string.dlg_pick_vibration_pattern_button_cancel)
                .autoDismiss(true)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, new SingleChoiceListener(callback));

        if (canRemove)
            dialogBuilder.neutralText(R.string.dlg_pick_vibration_pattern_button_remove_pattern).onNeutral(new ButtonClickListener(callback));

        dialogBuilder.show();
    }

    /**
     * Whenever Navigator calls onPatternChosen with cancelled true, rawPattern and name are
     * null.
     */
    public interface VibratePatternCallback {
        /**
         * showVibratePatternPicker asks this before opening the custom pattern entry. A false
         * answer shows the premium dialog instead.
         */
        boolean canPickSound();

        void onPatternChosen(boolean cancelled, long[] rawPattern, String name);

        /**
         * Fired by the neutral button, which exists only when the picker was opened with
         * canSelectSound.
         */
        void onSoundPickerClick();

        /**
         * Fired by the negative button, which exists only when the current pattern was non-empty.
         */
        void onRemovePatternClick();
    }

    public interface SoundPickCallback {
        void onSoundSelected(String soundUri, String soundName);

        /**
         * Fired when the remove button of the sound list is pressed.
         */
        void onCleared();
    }

    public interface LanguageCallback {
        /**
         * Receives null for the default entry, and otherwise a key from the watch's voice map.
         */
        void onLanguageSelected(String language);
    }

    public interface TextCallback {
        void onTextEntered(String text);
    }

    public interface NumberCallback {
        /**
         * NumberInputListener passes -1 for input that is empty, null or cannot be parsed.
         */
        void onNumberEntered(long value);
    }

    public interface ItemPickCallback {
        /**
         * Zero-based index of the tapped list row. In showConfirmDialog it is instead the ordinal
         * of the positive action.
         */
        void onItemSelected(int which);

        void onNeutralClick();
    }
}
