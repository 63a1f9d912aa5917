/*
 * Attaches the widgets of one contact row to the fields of ContactViewHolder and routes the
 * vibration pattern container, the sound container and button1 to its click methods. Eight views
 * become holder fields. The three clickable views are kept only here so unbind can detach their
 * listeners. unbind clears both the fields and the listeners once and throws if it is called
 * again.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pavelsikun.seekbarpreference.SeekBarPreferenceView;

import sk.melvadex.wear.feelthewear.R;

public class AdvancedAppOptionsAdapter$ContactViewHolder_ViewBinding implements Unbinder {

    private AdvancedAppOptionsAdapter.ContactViewHolder target;
    /**
     * Kept only for unbind; none of these three views is stored on the holder.
     */
    private View vibrationPatternView;
    private View soundView;
    private View removeView;


    public AdvancedAppOptionsAdapter$ContactViewHolder_ViewBinding(final AdvancedAppOptionsAdapter.ContactViewHolder target, View source) {
        this.target = target;

        View view;
        // Each required lookup checks that the view exists in source and has the requested class,
        // and stops construction otherwise.
        target.name = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'name'", TextView.class);
        target.vibrationPatternName = Utils.findRequiredViewAsType(source, R.id.title_vibrate_pattern_name, "field 'vibrationPatternName'", TextView.class);
        target.soundName = Utils.findRequiredViewAsType(source, R.id.title_sound, "field 'soundName'", TextView.class);
        target.useCustomSoundVolumeSwitch = Utils.findRequiredViewAsType(source, R.id.switch_use_custom_sound_volume, "field 'useCustomSoundVolumeSwitch'", SwitchCompat.class);
        target.useCustomSoundVolumeSummary = Utils.findRequiredViewAsType(source, R.id.use_custom_sound_volume_summary, "field 'useCustomSoundVolumeSummary'", TextView.class);
        target.customSoundVolumeSlider = Utils.findRequiredViewAsType(source, R.id.sound_volume_slider, "field 'customSoundVolumeSlider'", SeekBarPreferenceView.class);
        target.matchNameExactlySwitch = Utils.findRequiredViewAsType(source, R.id.switch_match_name_exactly, "field 'matchNameExactlySwitch'", SwitchCompat.class);
        target.matchNameExactlySummary = Utils.findRequiredViewAsType(source, R.id.match_name_exactly_summary, "field 'matchNameExactlySummary'", TextView.class);
        view = Utils.findRequiredView(source, R.id.container_vibration_pattern, "method 'onClickVibrationPattern'");
        vibrationPatternView = view;
        // Taps pass through a debouncing listener and then reach the holder, which forwards them
        // to its ActionListener with the contact bound to this row.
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
        // The remove handler uses android.R.id.button1, the same id the add contact row uses for
        // its button.
        view = Utils.findRequiredView(source, android.R.id.button1, "method 'onClickRemove'");
        // removeView is needed later only to detach this listener.
        removeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickRemove();
            }
        });
    }

    @Override
    public void unbind() {
        AdvancedAppOptionsAdapter.ContactViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this.target first makes any later unbind call fail the null check.
        this.target = null;

        // These are the fields set in the constructor; a field added there needs a matching null
        // here.
        target.name = null;
        target.vibrationPatternName = null;
        target.soundName = null;
        target.useCustomSoundVolumeSwitch = null;
        target.useCustomSoundVolumeSummary = null;
        target.customSoundVolumeSlider = null;
        target.matchNameExactlySwitch = null;
        target.matchNameExactlySummary = null;

        // Removing the listeners drops the views' references to the anonymous listeners, which
        // capture the holder.
        vibrationPatternView.setOnClickListener(null);
        vibrationPatternView = null;
        soundView.setOnClickListener(null);
        soundView = null;
        removeView.setOnClickListener(null);
        removeView = null;
    }
}
