/*
 * Feeds a RecyclerView that shows one app's advanced notification options followed by its
 * per-contact overrides. The row order is fixed: position 0 is the options row, 1 is a header, 2
 * is the contacts support hint, and the last position is the add-contact button. Every position in
 * between is a contact from contacts, offset by three. onCreateViewHolder picks a layout and
 * holder for each view type, and onBindViewHolder copies values from vibratePattern, contacts and
 * supportHintMessage into the widgets. User input goes back only through the holders, which turn
 * taps, switch toggles and slider values into calls on the shared ActionListener; the adapter
 * itself writes nothing to the model.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pavelsikun.seekbarpreference.PersistValueListener;
import com.pavelsikun.seekbarpreference.SeekBarPreferenceView;

import java.util.ArrayList;
import java.util.List;

import sk.melvadex.android.icons.IconCache;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;

public final class AdvancedAppOptionsAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener
{

    /**
     * Receives every user action from the rows. App-wide options report through methods with no
     * argument or a single value, while contact methods also pass the VibratePatternRecord bound
     * to the row that fired.
     */
    public interface ActionListener {

        /**
         * Fired by the copy button on the options row; the adapter does no copying itself.
         */
        void onCopyPackageNameClick();

        void onAddNewContactClick();

        // app options

        void onPatternClick();

        void onSoundClick();

        void onMinimumIntervalClick();

        void onCustomRepeatIntervalClick();

        void onCustomNumberOfRepeatsClick();

        /**
         * Switch methods get the new checked state, but not for the states set during binding,
         * because bind detaches the listeners while it sets them.
         */
        void onUseCustomSoundVolumeChanged(boolean useCustomSoundVolume);

        /**
         * Called only when the slider reports a value that differs from the pattern's current
         * customSoundVolume.
         */
        void onCustomSoundVolumeChanged(int customSoundVolume);

        void onIgnoreQuietHoursChanged(boolean ignoreQuietHours);

        void onAllNotificationsChanged(boolean allNotifications);

        void onCustomRepetitionsChanged(boolean customRepetitions);

        void onTtsChanged(boolean ttsEnabled);

        void onTtsReadAppsNameChanged(boolean value);

        void onTtsReadContactsNameChanged(boolean value);

        void onTtsReadTitleChanged(boolean value);

        // contacts

        void onContactVibrationPatternClick(VibratePatternRecord contact);

        void onContactSoundClick(VibratePatternRecord contact);

        void onContactUseCustomVolumeChanged(VibratePatternRecord contact, boolean useCustomSoundVolume);

        void onContactCustomVolumeChanged(VibratePatternRecord contact, int customSoundVolume);

        void onContactMatchNameChanged(VibratePatternRecord contact, boolean matchExactly);

        void onContactRemoveClick(VibratePatternRecord contact);
    }

    /**
     * View type ids; only their distinctness matters, because getItemViewType maps positions to
     * them and both switch statements dispatch on them.
     */
    private static final int ITEM_TYPE_ADVANCED_OPTIONS = 0;
    private static final int ITEM_TYPE_HEADER = 10;
    private static final int ITEM_TYPE_CONTACT = 11;
    private static final int ITEM_TYPE_ADD_NEW_CONTACT_BUTTON = 12;
    private static final int ITEM_TYPE_CONTACTS_SUPPORT_HINT = 13;

    /**
     * Shared by every holder the adapter creates. The add-contact and remove handlers check it for
     * null; the other handlers call it directly.
     */
    private final ActionListener listener;

    /**
     * Public and mutable so callers can replace the model. The options row reads it on each bind,
     * so a new value shows once the adapter is told to rebind that row.
     */
    public AppVibratePattern vibratePattern;
    /**
     * Contact rows map to this list from position 3 on, and its size drives getItemCount. It
     * starts empty, so the four fixed rows are always present.
     */
    public List<VibratePatternRecord> contacts;

    /**
     * Shown as-is in the hint row, whose holder makes its links tappable. It stays null until a
     * caller assigns it.
     */
    public Spannable supportHintMessage;

    /**
     * Starts with no contacts and no hint message; the listener is stored once and handed to every
     * holder created later.
     */
    public AdvancedAppOptionsAdapter(AppVibratePattern vibratePattern, ActionListener listener) {
        this.vibratePattern = vibratePattern;

        this.listener = listener;

        this.contacts = new ArrayList<>();
    }

    /**
     * Checks the three fixed rows first and the last position after them, so with no contacts
     * position 3 is the add button. With 2 contacts the count is 6: positions 3 and 4 are contacts
     * and 5 is the add button.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_ADVANCED_OPTIONS;
        } else if (position == 1) {
            return ITEM_TYPE_HEADER;
        } else if (position == 2) {
            return ITEM_TYPE_CONTACTS_SUPPORT_HINT;
        } else if (position == getItemCount() - 1) {
            return ITEM_TYPE_ADD_NEW_CONTACT_BUTTON;
        }
        return ITEM_TYPE_CONTACT;
    }

    /**
     * Inflates the layout for the view type without attaching it to parent, which RecyclerView
     * requires because it adds item views itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case ITEM_TYPE_ADVANCED_OPTIONS:
                v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_app_options, parent, false);
                // The options, contact and add-contact holders get the listener because their
                // widgets report actions; the header and hint holders do not.
                return new AdvancedOptionsViewHolder(v, listener);
            case ITEM_TYPE_HEADER:
                v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_simple_header, parent, false);
                return new HeaderViewHolder(v);
            case ITEM_TYPE_CONTACT:
                v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_contact, parent, false);
                return new ContactViewHolder(v, listener);
            case ITEM_TYPE_ADD_NEW_CONTACT_BUTTON:
                v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_add_new_contact, parent, false);
                return new AddContactViewHolder(v, listener);
            case ITEM_TYPE_CONTACTS_SUPPORT_HINT:
                v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_contacts_support_hint, parent, false);
                return new ContactsSupportHintViewHolder(v);
        }
        return null;
    }

    /**
     * Recomputes the view type from position and casts holder to match, which relies on
     * RecyclerView returning a holder created for that same type.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case ITEM_TYPE_ADVANCED_OPTIONS:

                AdvancedOptionsViewHolder advancedOptionsViewHolder = (AdvancedOptionsViewHolder) holder;
                // The holder keeps the pattern so that persistInt can compare slider values
                // against the stored volume.
                advancedOptionsViewHolder.vibratePattern = vibratePattern;

                advancedOptionsViewHolder.appIcon.setImageDrawable(
                    IconCache.getIcon(advancedOptionsViewHolder.itemView.getContext(), vibratePattern.packageName)
                );

                advancedOptionsViewHolder.appName.setText(vibratePattern.appName);
                advancedOptionsViewHolder.packageName.setText(vibratePattern.packageName);

                // Uses the pattern's spannable name rather than a plain string, so any styling in
                // it is kept.
                advancedOptionsViewHolder.appVibrationPatternName.setText(vibratePattern.vibratePatternNameSpannable);

                // A null soundName shows a fixed no-sound summary instead.
                if (vibratePattern.soundName != null) {
                    advancedOptionsViewHolder.appNotificationSoundName.setText(vibratePattern.soundName);
                } else {
                    advancedOptionsViewHolder.appNotificationSoundName.setText(
                        R.string.advanced__app_sound_no_sound__summary
                    );
                }

                // The listener is removed while setChecked restores the stored value; otherwise
                // the restore would call the listener and report a change the user never made. The
                // same detach, set, reattach order repeats for every switch and slider below.
                advancedOptionsViewHolder.useCustomSoundVolumeSwitch.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.useCustomSoundVolumeSwitch.setChecked(vibratePattern.useCustomSoundVolume);
                advancedOptionsViewHolder.useCustomSoundVolumeSwitch.setOnCheckedChangeListener(advancedOptionsViewHolder);

                if (vibratePattern.useCustomSoundVolume) {
                    advancedOptionsViewHolder.useCustomSoundVolumeSummary
                        .setText(R.string.advanced__use_custom_sound_volume__summary_on);
                } else {
                    advancedOptionsViewHolder.useCustomSoundVolumeSummary
                        .setText(R.string.advanced__use_custom_sound_volume__summary_off);
                }

                // The slider is enabled only while custom volume is on, but its value is still
                // restored, so it shows the saved level either way.
                advancedOptionsViewHolder.customSoundVolumeSlider.setEnabled(
                    vibratePattern.useCustomSoundVolume
                );
                advancedOptionsViewHolder.customSoundVolumeSlider.setOnValueSelectedListener(null);
                advancedOptionsViewHolder.customSoundVolumeSlider.setCurrentValue(
                    vibratePattern.customSoundVolume
                );
                advancedOptionsViewHolder.customSoundVolumeSlider.setOnValueSelectedListener(advancedOptionsViewHolder);

                // A negative interval selects the default summary. Zero or more fills the
                // milliseconds format string; for example, 500 is formatted into the text as 500.
                if (vibratePattern.minimumIntervalBetweenVibrations < 0) {
                    advancedOptionsViewHolder.minimumIntervalBetweenVibrationsSummary.setText(
                        R.string.advanced__minimum_interval_between_vibrations_default__summary
                    );
                } else {
                    // The format string is read from the view's resources, so it follows the
                    // current configuration.
                    String summary = advancedOptionsViewHolder.minimumIntervalBetweenVibrationsSummary.getResources()
                        .getString(R.string.advanced__minimum_interval_between_vibrations_milliseconds__summary);

                    advancedOptionsViewHolder.minimumIntervalBetweenVibrationsSummary.setText(
                        String.format(summary, vibratePattern.minimumIntervalBetweenVibrations)
                    );
                }

                advancedOptionsViewHolder.ignoreQuietHoursSwitch.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.ignoreQuietHoursSwitch.setChecked(vibratePattern.ignoreQuietHours);
                advancedOptionsViewHolder.ignoreQuietHoursSwitch.setOnCheckedChangeListener(advancedOptionsViewHolder);

                if (vibratePattern.ignoreQuietHours) {
                    advancedOptionsViewHolder.ignoreQuietHoursSummary.setText(
                        R.string.advanced__ignore_quiet_hours__summary_on
                    );
                } else {
                    advancedOptionsViewHolder.ignoreQuietHoursSummary.setText(
                        R.string.advanced__ignore_quiet_hours__summary_off
                    );
                }

                advancedOptionsViewHolder.allNotificationsSwitch.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.allNotificationsSwitch.setChecked(vibratePattern.vibrateForAllNotifications);
                advancedOptionsViewHolder.allNotificationsSwitch.setOnCheckedChangeListener(advancedOptionsViewHolder);

                // Both phonecall package names get call-specific handling. phonecall2 hides the
                // all-notifications switch and summary, phonecall relabels them for calls, and
                // both hide the minimum interval and custom repetition controls.
                if ("com.example.ftw.phonecall".equals(vibratePattern.packageName)
                    || "com.example.ftw.phonecall2".equals(vibratePattern.packageName)) {

                    if ("com.example.ftw.phonecall2".equals(vibratePattern.packageName)) {
                        advancedOptionsViewHolder.allNotificationsSwitch.setVisibility(View.GONE);
                        advancedOptionsViewHolder.allNotificationsSummary.setVisibility(View.GONE);
                    } else {
                        // The switch label is replaced with call wording, so the same widget reads
                        // differently for this entry.
                        advancedOptionsViewHolder.allNotificationsSwitch
                            .setText(R.string.advanced__vibrate_for_all_phone_calls__title);

                        if (vibratePattern.vibrateForAllNotifications) {
                            advancedOptionsViewHolder.allNotificationsSummary.setText(
                                R.string.advanced__vibrate_for_all_phone_calls__summary_on
                            );
                        } else {
                            advancedOptionsViewHolder.allNotificationsSummary.setText(
                                R.string.advanced__vibrate_for_all_phone_calls__summary_off
                            );
                        }
                    }

                    // The minimum interval container has no holder field, so it is found through
                    // itemView by id.
                    advancedOptionsViewHolder.itemView.findViewById(R.id.container_minimum_interval_between_vibrations)
                        .setVisibility(View.GONE);
                    advancedOptionsViewHolder.itemView.findViewById(R.id.switch_custom_repetitions).setVisibility(
                        View.GONE
                    );

                    advancedOptionsViewHolder.itemView.findViewById(R.id.card_custom_repetitions).setVisibility(View.GONE);
                } else {
                    advancedOptionsViewHolder.allNotificationsSwitch
                        .setText(R.string.advanced__vibrate_for_all_notifications__title);

                    if (vibratePattern.vibrateForAllNotifications) {
                        advancedOptionsViewHolder.allNotificationsSummary.setText(
                            R.string.advanced__vibrate_for_all_notifications__summary_on
                        );
                    } else {
                        advancedOptionsViewHolder.allNotificationsSummary.setText(
                            R.string.advanced__vibrate_for_all_notifications__summary_off
                        );
                    }
                }

                // TTS options are not offered for the all-apps and calendar reminders entries
                if ("com.example.ftw.all".equals(vibratePattern.packageName)
                    || "sk.samplecoder.ftw.calendar.reminders".equals(vibratePattern.packageName)
                ) {
                    advancedOptionsViewHolder.itemView.findViewById(R.id.switch_tts).setVisibility(View.GONE);
                    advancedOptionsViewHolder.itemView.findViewById(R.id.card_tts).setVisibility(View.GONE);
                    advancedOptionsViewHolder.itemView.findViewById(R.id.container_tts).setVisibility(View.GONE);
                }

                // The call entries keep TTS, but this hides the read-title option for them.
                if ("com.example.ftw.phonecall2".equals(vibratePattern.packageName)
                    || "com.example.ftw.phonecall".equals(vibratePattern.packageName)
                ) {
                    advancedOptionsViewHolder.itemView.findViewById(R.id.container_tts_read_title).setVisibility(View.GONE);
                }

                advancedOptionsViewHolder.customRepetitionsSwitch.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.customRepetitionsSwitch.setChecked(vibratePattern.customRepetitions);
                advancedOptionsViewHolder.customRepetitionsSwitch.setOnCheckedChangeListener(advancedOptionsViewHolder);

                // The containers follow the switch: while customRepetitions is off they are
                // disabled, so taps on them no longer reach their click methods.
                advancedOptionsViewHolder.containerCustomRepeatInterval.setEnabled(
                    vibratePattern.customRepetitions
                );
                advancedOptionsViewHolder.containerCustomNumberOfRepeats.setEnabled(
                    vibratePattern.customRepetitions
                );

                // Only this branch reads the stored interval and repeat count.
                if (vibratePattern.customRepetitions) {
                    // White marks the card as active; the light grey below marks it as disabled.
                    advancedOptionsViewHolder.customRepetitionsCard.setCardBackgroundColor(Color.WHITE);

                    // custom repeat interval summary
                    if (vibratePattern.customRepetitionsInterval > 60
                        && vibratePattern.customRepetitionsInterval % 60 == 0
                    ) {
                        // Whole minutes above one minute use the minutes format; for example, 120
                        // seconds shows 2. Exactly 60 fails the greater-than-60 test and falls to
                        // the seconds format, as does 90.
                        String summary = advancedOptionsViewHolder.customRepeatIntervalSummary.getResources()
                            .getString(R.string.advanced__custom_repeat_interval_minutes__summary);

                        // The division is exact because the branch already checked that the
                        // remainder modulo 60 is zero.
                        advancedOptionsViewHolder.customRepeatIntervalSummary.setText(
                            String.format(summary, vibratePattern.customRepetitionsInterval / 60)
                        );
                    } else if (vibratePattern.customRepetitionsInterval >= 0) {
                        // Zero or more seconds that are not whole minutes above 60 show the raw
                        // seconds count; a negative interval falls through to the global value
                        // text.
                        String summary = advancedOptionsViewHolder.customRepeatIntervalSummary.getResources()
                            .getString(R.string.advanced__custom_repeat_interval_seconds__summary);

                        advancedOptionsViewHolder.customRepeatIntervalSummary.setText(
                            String.format(summary, vibratePattern.customRepetitionsInterval)
                        );
                    } else {
                        advancedOptionsViewHolder.customRepeatIntervalSummary
                            .setText(R.string.advanced__custom_repeat_interval_global_value__summary);
                    }

                    // custom number of repeats summary
                    if (vibratePattern.customRepetitionsNumberOfRepeats > 0) {
                        // Positive counts show as the number with an x suffix; for example, 3
                        // shows 3x. 0 means do not repeat, -1 means until dismissed, and any other
                        // negative, such as -2, shows the global value.
                        advancedOptionsViewHolder.customNumberOfRepeatsSummary
                            .setText(vibratePattern.customRepetitionsNumberOfRepeats + "x");
                    } else if (vibratePattern.customRepetitionsNumberOfRepeats == 0) {
                        advancedOptionsViewHolder.customNumberOfRepeatsSummary
                            .setText(R.string.advanced__custom_number_of_repeats_do_not_repeat__summary);
                    } else if (vibratePattern.customRepetitionsNumberOfRepeats == -1) {
                        advancedOptionsViewHolder.customNumberOfRepeatsSummary
                            .setText(R.string.advanced__custom_number_of_repeats_until_dismissed__summary);
                    } else {
                        advancedOptionsViewHolder.customNumberOfRepeatsSummary
                            .setText(R.string.advanced__custom_number_of_repeats_global_value__summary);
                    }
                } else {
                    advancedOptionsViewHolder.customRepetitionsCard.setCardBackgroundColor(Color.LTGRAY);

                    // for disabled state show only global values for all custom change summaries

                    advancedOptionsViewHolder.customRepeatIntervalSummary.setText(
                        R.string.advanced__custom_repeat_interval_global_value__summary
                    );

                    advancedOptionsViewHolder.customNumberOfRepeatsSummary.setText(
                        R.string.advanced__custom_number_of_repeats_global_value__summary
                    );
                }

                // All four TTS listeners are detached before any switch is set, so none of the
                // four setChecked calls below reaches onCheckedChanged.
                advancedOptionsViewHolder.ttsSwitch.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.ttsReadAppsName.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.ttsReadContactsName.setOnCheckedChangeListener(null);
                advancedOptionsViewHolder.ttsReadTitle.setOnCheckedChangeListener(null);

                advancedOptionsViewHolder.ttsSwitch.setChecked(vibratePattern.useTts);
                advancedOptionsViewHolder.ttsReadAppsName.setChecked(vibratePattern.ttsReadAppsName);
                advancedOptionsViewHolder.ttsReadContactsName.setChecked(vibratePattern.ttsReadContactsName);
                advancedOptionsViewHolder.ttsReadTitle.setChecked(vibratePattern.ttsReadTitle);

                advancedOptionsViewHolder.ttsSwitch.setOnCheckedChangeListener(advancedOptionsViewHolder);
                advancedOptionsViewHolder.ttsReadAppsName.setOnCheckedChangeListener(advancedOptionsViewHolder);
                advancedOptionsViewHolder.ttsReadContactsName.setOnCheckedChangeListener(advancedOptionsViewHolder);
                advancedOptionsViewHolder.ttsReadTitle.setOnCheckedChangeListener(advancedOptionsViewHolder);

                // useTts gates the card and its three sub-switches. Their checked state is still
                // restored while they are disabled, so the saved choices stay visible.
                advancedOptionsViewHolder.ttsCard.setEnabled(vibratePattern.useTts);
                advancedOptionsViewHolder.ttsReadAppsName.setEnabled(vibratePattern.useTts);
                advancedOptionsViewHolder.ttsReadContactsName.setEnabled(vibratePattern.useTts);
                advancedOptionsViewHolder.ttsReadTitle.setEnabled(vibratePattern.useTts);


                // The card color follows useTts in the same way as the custom repetitions card.
                if (vibratePattern.useTts) {
                    advancedOptionsViewHolder.ttsCard.setCardBackgroundColor(Color.WHITE);
                } else {
                    advancedOptionsViewHolder.ttsCard.setCardBackgroundColor(Color.LTGRAY);
                }

                break;
            case ITEM_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header text is fixed; this row always titles the contacts section.
                headerViewHolder.textView.setText(R.string.list_item__contacts_groups_section__title);
                break;
            case ITEM_TYPE_CONTACT:
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                // Subtracting 3 skips the options, header and hint rows; for example, position 3
                // binds contacts.get(0).
                VibratePatternRecord contact = contacts.get(position - 3);
                // Stored on the holder so its click, switch and slider callbacks report this
                // contact.
                contactViewHolder.contact = contact;

                contactViewHolder.name.setText(contact.contactName);

                // A null or zero-length pattern array shows the muted summary instead of a pattern
                // name.
                if (contact.vibratePattern != null && contact.vibratePattern.length > 0) {
                    contactViewHolder.vibrationPatternName.setText(contact.vibratePatternNameSpannable);
                } else {
                    contactViewHolder.vibrationPatternName.setText(
                        R.string.advanced__contact_vibration_pattern_muted__summary
                    );
                }

                // A null sound name maps to the contact's no-sound text.
                if (contact.soundName != null) {
                    contactViewHolder.soundName.setText(contact.soundName);
                } else {
                    contactViewHolder.soundName.setText(
                        R.string.advanced__contact_sound_no_sound__summary
                    );
                }

                contactViewHolder.useCustomSoundVolumeSwitch.setOnCheckedChangeListener(null);
                contactViewHolder.useCustomSoundVolumeSwitch.setChecked(contact.useCustomSoundVolume);
                contactViewHolder.useCustomSoundVolumeSwitch.setOnCheckedChangeListener(contactViewHolder);

                if (contact.useCustomSoundVolume) {
                    contactViewHolder.useCustomSoundVolumeSummary
                    .setText(R.string.advanced__use_custom_sound_volume_for_contact__summary_on);
                } else {
                    contactViewHolder.useCustomSoundVolumeSummary
                    .setText(R.string.advanced__use_custom_sound_volume_for_contact__summary_off);
                }

                // Same gating as the options row: the slider is enabled only with custom volume
                // on, yet it always shows the saved volume.
                contactViewHolder.customSoundVolumeSlider
                    .setEnabled(contact.useCustomSoundVolume);
                contactViewHolder.customSoundVolumeSlider.setOnValueSelectedListener(null);
                contactViewHolder.customSoundVolumeSlider
                    .setCurrentValue(contact.customSoundVolume);
                contactViewHolder.customSoundVolumeSlider.setOnValueSelectedListener(contactViewHolder);

                contactViewHolder.matchNameExactlySwitch.setOnCheckedChangeListener(null);
                contactViewHolder.matchNameExactlySwitch.setChecked(contact.matchNameExactly);
                contactViewHolder.matchNameExactlySwitch.setOnCheckedChangeListener(contactViewHolder);

                if (contact.matchNameExactly) {
                    contactViewHolder.matchNameExactlySummary.setText(R.string.advanced__contact_match_name_exactly__summary_on);
                } else {
                    // With exact matching off, the summary format string is filled with the
                    // contact's name.
                    String matchNameExactlySummaryOff = contactViewHolder.matchNameExactlySummary.getResources()
                        .getString(R.string.advanced__contact_match_name_exactly__summary_off);

                    contactViewHolder.matchNameExactlySummary.setText(
                        String.format(matchNameExactlySummaryOff, contact.contactName)
                    );
                }

                break;
            case ITEM_TYPE_CONTACTS_SUPPORT_HINT:
                ContactsSupportHintViewHolder contactsSupportHintViewHolder = (ContactsSupportHintViewHolder) holder;
                // TextView shows a null supportHintMessage as empty text.
                contactsSupportHintViewHolder.message.setText(supportHintMessage);
                break;
        }
    }

    /**
     * Four fixed rows (options, header, hint, add button) plus one per contact, so an empty list
     * still gives 4.
     */
    @Override
    public final int getItemCount() {
        return 1 + 1 + 1 + 1 + contacts.size();
    }

    /**
     * Fixed rows get ids 0 to 3, and contacts use their own record id. The view type is recomputed
     * so this mapping matches getItemViewType.
     */
    @Override
    public final long getItemId(int position) {
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case ITEM_TYPE_ADVANCED_OPTIONS:
                return 0;
            case ITEM_TYPE_HEADER:
                return 1;
            case ITEM_TYPE_CONTACT:
                // Uses the same offset of 3 as onBindViewHolder.
                VibratePatternRecord contact = contacts.get(position - 3);
                return contact.id;
            case ITEM_TYPE_ADD_NEW_CONTACT_BUTTON:
                return 2;
            case ITEM_TYPE_CONTACTS_SUPPORT_HINT:
                return 3;
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public final void onClick(View view) {

    }

    /**
     * Holds the single options row. It keeps the bound pattern and forwards its taps, switch
     * toggles and slider values to the ActionListener.
     */
    public static class AdvancedOptionsViewHolder
        extends RecyclerView.ViewHolder
        implements CompoundButton.OnCheckedChangeListener, PersistValueListener
    {

        @BindView(R.id.icon)
        public ImageView appIcon;
        @BindView(R.id.btn_copy_app_package_name_to_clipboard)
        public ImageButton buttonCopyAppPackageNameToClipboard;
        @BindView(R.id.title_app_name)
        public TextView appName;
        @BindView(R.id.package_name)
        public TextView packageName;
        @BindView(R.id.title_vibrate_pattern_name)
        public TextView appVibrationPatternName;
        @BindView(R.id.title_sound)
        public TextView appNotificationSoundName;
        @BindView(R.id.switch_use_custom_sound_volume)
        public SwitchCompat useCustomSoundVolumeSwitch;
        @BindView(R.id.use_custom_sound_volume_summary)
        public TextView useCustomSoundVolumeSummary;
        @BindView(R.id.sound_volume_slider)
        public SeekBarPreferenceView customSoundVolumeSlider;
        @BindView(R.id.minimum_interval_between_vibrations_summary)
        public TextView minimumIntervalBetweenVibrationsSummary;
        @BindView(R.id.switch_ignore_quiet_hours)
        public SwitchCompat ignoreQuietHoursSwitch;
        @BindView(R.id.ignore_quiet_hours_summary)
        public TextView ignoreQuietHoursSummary;
        @BindView(R.id.switch_all_notifications)
        public SwitchCompat allNotificationsSwitch;
        @BindView(R.id.ignore_all_notifications_summary)
        public TextView allNotificationsSummary;
        @BindView(R.id.switch_custom_repetitions)
        public SwitchCompat customRepetitionsSwitch;
        @BindView(R.id.card_custom_repetitions)
        public CardView customRepetitionsCard;
        @BindView(R.id.container_custom_repeat_interval)
        public View containerCustomRepeatInterval;
        @BindView(R.id.custom_repetitions_interval_summary)
        public TextView customRepeatIntervalSummary;
        @BindView(R.id.container_custom_number_of_repeats)
        public View containerCustomNumberOfRepeats;
        @BindView(R.id.custom_repetitions_number_of_repeats_summary)
        public TextView customNumberOfRepeatsSummary;
        @BindView(R.id.switch_tts)
        public SwitchCompat ttsSwitch;
        @BindView(R.id.card_tts)
        public CardView ttsCard;
        @BindView(R.id.switch_tts_read_apps_name)
        public SwitchCompat ttsReadAppsName;
        @BindView(R.id.switch_tts_read_contacts_name)
        public SwitchCompat ttsReadContactsName;
        @BindView(R.id.switch_tts_read_title)
        public SwitchCompat ttsReadTitle;

        /**
         * Set by onBindViewHolder. persistInt reads it, so the row must be bound before the slider
         * reports a value.
         */
        public AppVibratePattern vibratePattern;

        private final ActionListener listener;

        public AdvancedOptionsViewHolder(View itemView, ActionListener listener) {
            super(itemView);

            this.listener = listener;

            // bind fills the annotated fields and wires the OnClick methods; the fields can be
            // used only after this call.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.btn_copy_app_package_name_to_clipboard)
        public void onClickCopyPackageName() {
            listener.onCopyPackageNameClick();
        }

        @OnClick(R.id.container_vibration_pattern)
        public void onClickVibrationPattern() {
            listener.onPatternClick();
        }

        @OnClick(R.id.container_sound)
        public void onClickSound() {
            listener.onSoundClick();
        }

        @OnClick(R.id.container_minimum_interval_between_vibrations)
        public void onClickMinimumIntervalBetweenVibrations() {
            listener.onMinimumIntervalClick();
        }

        @OnClick(R.id.container_custom_repeat_interval)
        public void onClickCustomRepeatInterval() {
            listener.onCustomRepeatIntervalClick();
        }

        @OnClick(R.id.container_custom_number_of_repeats)
        public void onClickCustomNumberOfRepeats() {
            listener.onCustomNumberOfRepeatsClick();
        }

        /**
         * One listener serves all eight switches. The switch's id picks which listener method gets
         * the new state, and an unknown id is ignored.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_use_custom_sound_volume:
                    listener.onUseCustomSoundVolumeChanged(isChecked);
                    break;
                case R.id.switch_ignore_quiet_hours:
                    listener.onIgnoreQuietHoursChanged(isChecked);
                    break;
                case R.id.switch_all_notifications:
                    listener.onAllNotificationsChanged(isChecked);
                    break;
                case R.id.switch_custom_repetitions:
                    listener.onCustomRepetitionsChanged(isChecked);
                    break;
                case R.id.switch_tts:
                    listener.onTtsChanged(isChecked);
                    break;
                case R.id.switch_tts_read_apps_name:
                    listener.onTtsReadAppsNameChanged(isChecked);
                    break;
                case R.id.switch_tts_read_contacts_name:
                    listener.onTtsReadContactsNameChanged(isChecked);
                    break;
                case R.id.switch_tts_read_title:
                    listener.onTtsReadTitleChanged(isChecked);
                    break;
            }
        }

        /**
         * The slider calls this with the selected value. It reports the value and returns true
         * only when it differs from the pattern's stored volume; for example, 40 against a stored
         * 40 returns false and makes no call.
         */
        @Override
        public boolean persistInt(int value) {
            if (value != vibratePattern.customSoundVolume) {
                listener.onCustomSoundVolumeChanged(value);
                return true;
            }
            return false;
        }
    }

    /**
     * Header row; its text is set by onBindViewHolder, not here.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container_list_item_app)
        public TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds one contact row and reports its actions to the ActionListener together with the
     * contact set at bind time.
     */
    public static class ContactViewHolder
        extends RecyclerView.ViewHolder
        implements CompoundButton.OnCheckedChangeListener, PersistValueListener
    {

        @BindView(R.id.contact_name)
        public TextView name;
        @BindView(R.id.title_vibrate_pattern_name)
        public TextView vibrationPatternName;
        @BindView(R.id.title_sound)
        public TextView soundName;
        @BindView(R.id.switch_use_custom_sound_volume)
        public SwitchCompat useCustomSoundVolumeSwitch;
        @BindView(R.id.use_custom_sound_volume_summary)
        public TextView useCustomSoundVolumeSummary;
        @BindView(R.id.sound_volume_slider)
        public SeekBarPreferenceView customSoundVolumeSlider;
        @BindView(R.id.switch_match_name_exactly)
        public SwitchCompat matchNameExactlySwitch;
        @BindView(R.id.match_name_exactly_summary)
        public TextView matchNameExactlySummary;

        /**
         * Replaced on every bind, so callbacks report the contact currently shown in this recycled
         * row.
         */
        public VibratePatternRecord contact;

        private final ActionListener listener;

        public ContactViewHolder(View itemView, ActionListener listener) {
            super(itemView);

            this.listener = listener;

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.container_vibration_pattern)
        public void onClickVibrationPattern() {
            listener.onContactVibrationPatternClick(contact);
        }

        @OnClick(R.id.container_sound)
        public void onClickSound() {
            listener.onContactSoundClick(contact);
        }

        /**
         * Bound to android.R.id.button1 in the contact layout; with a null listener, a tap does
         * nothing.
         */
        @OnClick(android.R.id.button1)
        public void onClickRemove() {
            if (listener != null) {
                listener.onContactRemoveClick(contact);
            }
        }

        /**
         * Only the custom volume and exact-match switches are handled; other ids are ignored.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_use_custom_sound_volume:
                    listener.onContactUseCustomVolumeChanged(contact, isChecked);
                    break;
                case R.id.switch_match_name_exactly:
                    listener.onContactMatchNameChanged(contact, isChecked);
                    break;
            }
        }

        /**
         * Same rule as the options row, but compared against this contact's stored volume and
         * reported together with the contact.
         */
        @Override
        public boolean persistInt(int value) {
            if (value != contact.customSoundVolume) {
                listener.onContactCustomVolumeChanged(contact, value);
                return true;
            }
            return false;
        }
    }

    /**
     * Has no views to fill; it exists only to route the add button's tap.
     */
    public static class AddContactViewHolder extends RecyclerView.ViewHolder {

        private final ActionListener listener;

        public AddContactViewHolder(View itemView, ActionListener listener) {
            super(itemView);

            this.listener = listener;

            // bind only wires onClickAdd to button1, since this holder has no bound fields.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(android.R.id.button1)
        public void onClickAdd() {
            if (listener != null) {
                listener.onAddNewContactClick();
            }
        }
    }

    /**
     * Its message gets a LinkMovementMethod once, at creation, so links in the Spannable bound
     * later respond to taps.
     */
    public static class ContactsSupportHintViewHolder extends RecyclerView.ViewHolder {
        @BindView(android.R.id.title)
        public TextView message;

        public ContactsSupportHintViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
