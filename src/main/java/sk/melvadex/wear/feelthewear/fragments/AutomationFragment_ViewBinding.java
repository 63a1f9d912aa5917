/*
 * Connects AutomationFragment's annotated fields and click handlers to the views of its layout,
 * and undoes that again. The constructor looks up each id under the source root and writes the
 * state TextView and the FloatingActionButton into the fragment's fields. It also gives each of
 * the nineteen clickable views a debouncing listener that calls the matching fragment method. A
 * reference to every clickable view is kept so unbind can detach the listeners later. unbind may
 * run once: after it the fragment's bound fields are null, and a second call throws.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

import sk.melvadex.wear.feelthewear.R;

public class AutomationFragment_ViewBinding implements Unbinder {
  /**
   * The fragment receiving the bindings. unbind nulls it, and that null is also the marker that
   * the bindings were already cleared.
   */
  private AutomationFragment target;

  /**
   * The same object as target.m_Fab, kept separately because unbind nulls the fragment field first
   * and still needs the view to drop its listener.
   */
  private View fabView;

  /**
   * This and each following view field hold one button that has only a click binding and no
   * fragment field. Within this class, only unbind reads them.
   */
  private View muteCopyActionView;

  private View unmuteCopyActionView;

  private View muteTtsCopyActionView;

  private View unmuteTtsCopyActionView;

  private View feelCopyActionView;

  private View soundVolumeCopyActionView;

  private View feelVibrationCopyActionView;

  private View feelSoundUriCopyActionView;

  private View feelSoundVolumeCopyActionView;

  private View soundVolumeValueCopyActionView;

  private View soundVolumeModeCopyActionView;

  private View soundVolumePreferenceCopyActionView;

  private View soundVolumeAppPackageNameCopyActionView;

  private View soundVolumeContactNameCopyActionView;

  private View ttsCopyActionView;

  private View ttsTextCopyActionView;

  private View ttsLanguageCopyActionView;

  private View ttsSoundVolumeCopyActionView;

  /**
   * source is the view tree to search, here the root passed to ButterKnife.bind. Each required
   * lookup throws if its id is missing under source, using the quoted description to name the
   * field or method in the message.
   */
  public AutomationFragment_ViewBinding(final AutomationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks the widget type, so a layout with a different widget
    // under this id fails here rather than at first use.
    target.m_AutomationStateTextView = Utils.findRequiredViewAsType(source, R.id.text_view_automation_state, "field 'm_AutomationStateTextView'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.fab, "field 'm_Fab' and method 'onClickFab'");
    target.m_Fab = Utils.castView(view, R.id.fab, "field 'm_Fab'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click's handling
    // has finished on the main thread, so a burst of taps does not run onClickFab repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is forwarded unchanged, and the fragment handlers do not use it.
        target.onClickFab(v);
      }
    });
    // From here on each lookup binds only a method, so the view goes straight into this class's
    // own field and no fragment field is set.
    view = Utils.findRequiredView(source, R.id.btn_external_command_mute_copy_action, "method 'onClickCopyMuteActionCommand'");
    muteCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyMuteActionCommand(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_unmute_copy_action, "method 'onClickCopyUnmuteActionCommand'");
    unmuteCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyUnmuteActionCommand(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_mute_tts_copy_action, "method 'onClickCopyMuteTtsActionCommand'");
    muteTtsCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyMuteTtsActionCommand(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_unmute_tts_copy_action, "method 'onClickCopyUnmuteTtsActionCommand'");
    unmuteTtsCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyUnmuteTtsActionCommand(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_feel_copy_action, "method 'onClickCopyFeelActionCommand'");
    feelCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyFeelActionCommand(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_sound_volume_copy_action, "method 'onClickCopySoundVolumeActionCommand'");
    soundVolumeCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopySoundVolumeActionCommand(v);
      }
    });
    // Parameter buttons follow the same pattern. They differ only in which fragment method, and so
    // which extra key, they end up calling.
    view = Utils.findRequiredView(source, R.id.btn_external_command_feel__parameter_vibration_copy_action, "method 'onClickCopyFeelParameterVibration'");
    feelVibrationCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyFeelParameterVibration(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_feel__parameter_sound_uri_copy_action, "method 'onClickCopyFeelParameterSoundUri'");
    feelSoundUriCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyFeelParameterSoundUri(v);
      }
    });
    // This button and the next bind to separate fragment handlers that pass the same
    // SOUND_VOLUME_VALUE key, as does the TTS volume button at the end.
    view = Utils.findRequiredView(source, R.id.btn_external_command_feel__parameter_sound_volume_copy_action, "method 'onClickCopyFeelParameterSoundVolume'");
    feelSoundVolumeCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyFeelParameterSoundVolume(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_sound_volume__parameter_sound_volume_copy_action, "method 'onClickCopySoundVolumeParameterSoundVolumeValue'");
    soundVolumeValueCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopySoundVolumeParameterSoundVolumeValue(v);
      }
    });
    // The id spelling with doubled underscores must match the layout's id exactly. A mismatch only
    // shows when findRequiredView throws at bind time.
    view = Utils.findRequiredView(source, R.id.btn_external_command__sound_volume__parameter_mode_copy_action, "method 'onClickCopySoundVolumeParameterMode'");
    soundVolumeModeCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopySoundVolumeParameterMode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command__sound_volume__parameter_preference_name_copy_action, "method 'onClickCopySoundVolumeParameterPreference'");
    soundVolumePreferenceCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopySoundVolumeParameterPreference(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command__sound_volume__parameter_app_package_name_copy_action, "method 'onClickCopySoundVolumeParameterAppPackageName'");
    soundVolumeAppPackageNameCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopySoundVolumeParameterAppPackageName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command__sound_volume__parameter_contact_name_copy_action, "method 'onClickCopySoundVolumeParameterContactName'");
    soundVolumeContactNameCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopySoundVolumeParameterContactName(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command_tts_copy_action, "method 'onClickCopyTtsActionCommand'");
    ttsCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyTtsActionCommand(v);
      }
    });
    // This handler passes Intent.EXTRA_TEXT, the only key in this set that is not under the app's
    // own extra prefix.
    view = Utils.findRequiredView(source, R.id.btn_external_command_tts__parameter_text_copy_action, "method 'onClickCopyTtsParameterText'");
    ttsTextCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyTtsParameterText(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_external_command__tts__parameter_language_copy_action, "method 'onClickCopyTtsParameterLanguage'");
    ttsLanguageCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyTtsParameterLanguage(v);
      }
    });
    // Last registration. The field list, this sequence and unbind's sequence must stay in step,
    // since a view added here but not in unbind keeps its listener after unbinding.
    view = Utils.findRequiredView(source, R.id.btn_external_command_tts__parameter_sound_volume_copy_action, "method 'onClickCopyTtsParameterSoundVolume'");
    ttsSoundVolumeCopyActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopyTtsParameterSoundVolume(v);
      }
    });
  }

  @Override
  public void unbind() {
    AutomationFragment target = this.target;
    // Reading and clearing target first makes a second call fail fast, instead of calling
    // setOnClickListener on view fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two annotated fields are written back to null. The fragment's other state,
    // including its presenter, is left as it is.
    target.m_AutomationStateTextView = null;
    target.m_Fab = null;

    // Each listener is removed before its reference is dropped. The anonymous listeners capture
    // target, so this stops the views from holding the fragment after unbinding.
    fabView.setOnClickListener(null);
    fabView = null;
    muteCopyActionView.setOnClickListener(null);
    muteCopyActionView = null;
    unmuteCopyActionView.setOnClickListener(null);
    unmuteCopyActionView = null;
    muteTtsCopyActionView.setOnClickListener(null);
    muteTtsCopyActionView = null;
    unmuteTtsCopyActionView.setOnClickListener(null);
    unmuteTtsCopyActionView = null;
    feelCopyActionView.setOnClickListener(null);
    feelCopyActionView = null;
    soundVolumeCopyActionView.setOnClickListener(null);
    soundVolumeCopyActionView = null;
    feelVibrationCopyActionView.setOnClickListener(null);
    feelVibrationCopyActionView = null;
    feelSoundUriCopyActionView.setOnClickListener(null);
    feelSoundUriCopyActionView = null;
    feelSoundVolumeCopyActionView.setOnClickListener(null);
    feelSoundVolumeCopyActionView = null;
    soundVolumeValueCopyActionView.setOnClickListener(null);
    soundVolumeValueCopyActionView = null;
    soundVolumeModeCopyActionView.setOnClickListener(null);
    soundVolumeModeCopyActionView = null;
    soundVolumePreferenceCopyActionView.setOnClickListener(null);
    soundVolumePreferenceCopyActionView = null;
    soundVolumeAppPackageNameCopyActionView.setOnClickListener(null);
    soundVolumeAppPackageNameCopyActionView = null;
    soundVolumeContactNameCopyActionView.setOnClickListener(null);
    soundVolumeContactNameCopyActionView = null;
    ttsCopyActionView.setOnClickListener(null);
    ttsCopyActionView = null;
    ttsTextCopyActionView.setOnClickListener(null);
    ttsTextCopyActionView = null;
    ttsLanguageCopyActionView.setOnClickListener(null);
    ttsLanguageCopyActionView = null;
    ttsSoundVolumeCopyActionView.setOnClickListener(null);
    ttsSoundVolumeCopyActionView = null;
  }
}
